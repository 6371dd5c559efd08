package fr.bridavo.smis.ejb3.dao.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import javax.ejb.EJBException;

import org.apache.log4j.Logger;

import fr.bridavo.smis.dao.DAOUtils;

/**
 * Plain JDBC helpers shared by the EJB3 services: connections, error wrapping, typed binds and
 * flag reads (readers, sequences and closing come from fr.bridavo.db).
 */
public final class Jdbc {

	private static final Logger LOG = Logger.getLogger(Jdbc.class);

	private static final String DATASOURCE = "jdbc/SMIS-DS";

	private Jdbc() {
	}

	/** A connection of the program's data source, as the DAOs get it (it joins the container transaction). */
	public static Connection getConnection() {
		try {
			return DAOUtils.getEnvDBConnection(DATASOURCE);
		} catch (SQLException e) {
			throw new EJBException("Could not get a connection from " + DATASOURCE, e);
		}
	}

	/** Wraps a database error in an EJBException, so the container rolls back. */
	public static EJBException fail(String what, SQLException e) {
		LOG.error(what, e);
		return new EJBException(what + ": " + e.getMessage(), e);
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

	/** 'Y' flags read as true, anything else as false. */
	public static boolean getFlag(ResultSet rs, String column) throws SQLException {
		return "Y".equalsIgnoreCase(rs.getString(column));
	}
}
