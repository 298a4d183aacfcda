package com.valleren.industry.search2c9480b74fb0b75f014fd407b5ba0f75.sqlite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A caller of SQL that runs every job on an in-memory database: creates the store, lists the hot
 * cities, searches each argument as a city or province name and saves it as a keyword and a
 * history row, lists and finds them, then clears both tables.
 */
public class Example {
	public static void main(String[] args) throws SQLException {
		// The in-memory database lives only while this connection is open, so every step below
		// must run inside this block.
		try (Connection db = DriverManager.getConnection("jdbc:sqlite::memory:")) {
			try (Statement st = db.createStatement()) {
				st.execute(SQL.CREATE_CITY_TABLE);
				st.execute(SQL.CREATE_SEARCH_TABLE);
				st.execute(SQL.CREATE_HISTORY_TABLE);
				// The tables are created before INSERT_CITY seeds the city rows.
				st.execute(SQL.INSERT_CITY);
			}
			System.out.println("Hot cities (province, name, code):");
			print(db, SQL.SELECT_HOTCITY, 3);
			// This time is taken once, so every history row saved in this run carries the same
			// time.
			String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			for (String name : args) {
				System.out.println("Cities matching " + name + ":");
				// SELECT_CITY takes two parameters, and the same name fills both.
				if (print(db, SQL.SELECT_CITY, 3, name, name) == 0) {
					System.out.println("\tno city or province matches " + name);
				}
				update(db, "INSERT INTO search(keyword) VALUES(?)", name);
				// Only type, title and time carry values; the other columns get empty strings.
				update(db, "INSERT INTO history(id,type,url,title,content,name,price,img,time) VALUES(?,?,?,?,?,?,?,?,?)",
						"", "city", "", name, "", "", "", "", now);
			}
			System.out.println("Saved keywords:");
			print(db, SQL.SELECT_SEARCH, 1);
			System.out.println("History (id, type, url, title, content, name, price, img, time):");
			print(db, SQL.SELECT_HISTORY, 9);
			if (args.length > 0) {
				System.out.println("History found by title " + args[0] + ":");
				// SELECT_HISTORY_BYID is bound to a title, so the first argument is searched as
				// one.
				print(db, SQL.SELECT_HISTORY_BYID, 9, args[0]);
			}
			update(db, SQL.DELETE_SEARCH);
			update(db, SQL.DELETE_HISTORY);
			// Both counts should be 0 after the deletes above.
			System.out.println("Rows left after clearing: search " + print(db, SQL.SELECT_SEARCH, 1)
					+ ", history " + print(db, SQL.SELECT_HISTORY, 9));
		}
	}

	/** Prints the first columns of each row that sql finds for args, and returns how many rows there were. */
	private static int print(Connection db, String sql, int columns, String... args) throws SQLException {
		int count = 0;
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setString(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// The count rises only after a row is printed, so it stays 0 when nothing matches.
				for (; rs.next(); count++) {
					StringBuilder row = new StringBuilder("\t").append(rs.getString(1));
					// columns must not exceed the query's column count, or getString throws.
					for (int i = 2; i <= columns; i++) {
						row.append(", ").append(rs.getString(i));
					}
					System.out.println(row);
				}
			}
		}
		return count;
	}

	private static void update(Connection db, String sql, String... args) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setString(i + 1, args[i]);
			}
			ps.executeUpdate();
		}
	}
}
