package fr.bridavo.smis.ejb3.dao.utils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Plain JDBC helpers shared by the EJB3 services: connections from the container data source
 * (so they join the container transaction), sequence values, typed binds and reads.
 */
public final class Jdbc {

	private static final Logger LOG = Logger.getLogger(Jdbc.class);

	private static final String DATASOURCE = "java:jdbc/SMIS-DS";

	private static DataSource dataSource;

	private Jdbc() {
	}

	public static Connection getConnection() {
		try {
			if (dataSource == null) {
				dataSource = (DataSource) new InitialContext().lookup(DATASOURCE);
			}
			return dataSource.getConnection();
		} catch (NamingException e) {
			throw new EJBException("Could not look up " + DATASOURCE, e);
		} catch (SQLException e) {
			throw new EJBException("Could not get a connection from " + DATASOURCE, e);
		}
	}

	/** Wraps a database error in an EJBException, so the container rolls back. */
	public static EJBException fail(String what, SQLException e) {
		LOG.error(what, e);
		return new EJBException(what + ": " + e.getMessage(), e);
	}

	public static Long nextValue(Connection con, String sequence) throws SQLException {
		PreparedStatement pst = con.prepareStatement("SELECT " + sequence + ".NEXTVAL FROM DUAL");
		try {
			ResultSet rs = pst.executeQuery();
			rs.next();
			return Long.valueOf(rs.getLong(1));
		} finally {
			pst.close();
		}
	}

	/** Binds params in order; null values are bound as typed nulls. */
	public static void bind(PreparedStatement pst, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			int index = i + 1;
			if (p == null) {
				pst.setNull(index, Types.VARCHAR);
			} else if (p instanceof Date) {
				pst.setTimestamp(index, new Timestamp(((Date) p).getTime()));
			} else if (p instanceof Boolean) {
				pst.setString(index, ((Boolean) p).booleanValue() ? "Y" : "N");
			} else if (p instanceof Enum) {
				pst.setString(index, ((Enum) p).name());
			} else {
				pst.setObject(index, p);
			}
		}
	}

	/** Runs an INSERT, UPDATE or DELETE and returns the row count. */
	public static int update(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement pst = con.prepareStatement(sql);
		try {
			bind(pst, params);
			return pst.executeUpdate();
		} finally {
			pst.close();
		}
	}

	public static Long getLong(ResultSet rs, String column) throws SQLException {
		BigDecimal value = rs.getBigDecimal(column);
		return value == null ? null : Long.valueOf(value.longValue());
	}

	public static Integer getInteger(ResultSet rs, String column) throws SQLException {
		BigDecimal value = rs.getBigDecimal(column);
		return value == null ? null : Integer.valueOf(value.intValue());
	}

	public static Double getDouble(ResultSet rs, String column) throws SQLException {
		BigDecimal value = rs.getBigDecimal(column);
		return value == null ? null : Double.valueOf(value.doubleValue());
	}

	public static Date getDate(ResultSet rs, String column) throws SQLException {
		Timestamp value = rs.getTimestamp(column);
		return value == null ? null : new Date(value.getTime());
	}

	/** 'Y' flags read as true, anything else as false. */
	public static boolean getFlag(ResultSet rs, String column) throws SQLException {
		return "Y".equalsIgnoreCase(rs.getString(column));
	}

	public static void close(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				LOG.warn("Could not close a statement", e);
			}
		}
	}

	public static void close(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				LOG.warn("Could not close a connection", e);
			}
		}
	}
}
