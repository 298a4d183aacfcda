/*
 * Checks each statement of SQL against a fresh in-memory SQLite database that is built before
 * every test and closed after it, so no rows carry over from one test to the next. Tests go
 * through three helpers. prepare binds each argument as a string to placeholders 1 to n in order,
 * query collects every row as a list of column strings read by index, and update runs a statement
 * and drops the count. Expected rows therefore follow the column order of the CREATE statements.
 */
package com.valleren.industry.search2c9480b74fb0b75f014fd407b5ba0f75.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs each job of SQL on a fresh in-memory database, reading columns by index in the order of
 * the CREATE statements.
 */
public class SQLTest {
	private Connection db;

	/**
	 * An in-memory database lives only as long as its connection, so every test starts with new
	 * tables and freshly seeded cities.
	 */
	@Before
	public void createStore() throws SQLException {
		db = DriverManager.getConnection("jdbc:sqlite::memory:");
		try (Statement st = db.createStatement()) {
			st.execute(SQL.CREATE_CITY_TABLE);
			st.execute(SQL.CREATE_SEARCH_TABLE);
			st.execute(SQL.CREATE_HISTORY_TABLE);
			st.execute(SQL.INSERT_CITY);
		}
	}

	@After
	public void close() throws SQLException {
		db.close();
	}

	/** Runs sql with args bound in order and returns every row, each column read by index. */
	private List<List<String>> query(String sql, String... args) throws SQLException {
		List<List<String>> rows = new ArrayList<>();
		// Try-with-resources closes the result set before the statement.
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				List<String> row = new ArrayList<>();
				// The column count comes from the result's metadata, so one helper serves the
				// four-column city rows, the one-column keyword rows and the nine-column history
				// rows.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private void update(String sql, String... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, args)) {
			ps.executeUpdate();
		}
	}

	/**
	 * The caller owns the returned statement and must close it; query and update both do so with
	 * try-with-resources.
	 */
	private PreparedStatement prepare(String sql, String... args) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setString(i + 1, args[i]);
		}
		return ps;
	}

	@Test
	public void createSeedsCitiesOnceOnly() throws SQLException {
		assertEquals(360, query("SELECT * FROM city").size());
		// A second create on the same database is expected to fail with an error saying the table
		// already exists.
		SQLException twice = assertThrows(SQLException.class, () -> update(SQL.CREATE_CITY_TABLE));
		assertTrue(twice.getMessage().contains("already exists"));
	}

	@Test
	public void hotCitiesAreThoseFlagged() throws SQLException {
		List<List<String>> hot = query(SQL.SELECT_HOTCITY);
		assertEquals(21, hot.size());
		// The fourth column is the hot flag, read back as the string "1".
		assertTrue(hot.contains(Arrays.asList("北京", "北京", "101010100", "1")));
		for (List<String> city : hot) {
			assertEquals("1", city.get(3));
		}
	}

	@Test
	public void citySearchMatchesNameOrProvince() throws SQLException {
		// The keyword is bound twice, once for each of the statement's two placeholders. "广东"
		// expects 21 rows, each with that province in column one.
		List<List<String>> guangdong = query(SQL.SELECT_CITY, "广东", "广东");
		assertEquals(21, guangdong.size());
		for (List<String> city : guangdong) {
			assertEquals("广东", city.get(0));
		}
		assertEquals(Arrays.asList(Arrays.asList("北京", "北京", "101010100", "1")), query(SQL.SELECT_CITY, "北京", "北京"));
		assertEquals(Arrays.asList(Arrays.asList("安徽", "宣城", "101221401", "0")), query(SQL.SELECT_CITY, "宣城", "宣城"));
		assertTrue(query(SQL.SELECT_CITY, "火星", "火星").isEmpty());
	}

	@Test
	public void searchKeywordsListAndClear() throws SQLException {
		update("INSERT INTO search(keyword) VALUES(?)", "广东");
		update("INSERT INTO search(keyword) VALUES(?)", "北京");
		// Comparing sets keeps the check independent of the order in which the select returns
		// rows.
		assertEquals(new HashSet<>(Arrays.asList(Arrays.asList("广东"), Arrays.asList("北京"))), new HashSet<>(query(SQL.SELECT_SEARCH)));
		update(SQL.DELETE_SEARCH);
		assertTrue(query(SQL.SELECT_SEARCH).isEmpty());
	}

	@Test
	public void historyListFindByTitleAndClear() throws SQLException {
		String insert = "INSERT INTO history(id,type,url,title,content,name,price,img,time) VALUES(?,?,?,?,?,?,?,?,?)";
		List<String> first = Arrays.asList("1", "city", "u1", "广东", "c1", "n1", "p1", "i1", "2026-12-12 08:00:00");
		List<String> second = Arrays.asList("2", "city", "u2", "北京", "c2", "n2", "p2", "i2", "2026-12-12 09:00:00");
		update(insert, first.toArray(new String[0]));
		update(insert, second.toArray(new String[0]));
		assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(query(SQL.SELECT_HISTORY)));
		// The lookup matches on title, not id: "北京" finds the second row, while "2", that row's
		// id, finds nothing.
		assertEquals(Arrays.asList(second), query(SQL.SELECT_HISTORY_BYID, "北京"));
		assertTrue(query(SQL.SELECT_HISTORY_BYID, "2").isEmpty());
		update(SQL.DELETE_HISTORY);
		assertTrue(query(SQL.SELECT_HISTORY).isEmpty());
	}
}
