/*
 * Checks OLGenTool's two commands against the oms database over JDBC. writesModel exports to a
 * temporary file and compares the class names of its first data model with the names in
 * oms_sch_class. The import test exports, flips one class's visibility in the file and imports it
 * back. It then checks the stored flag and a raised model version, and finally restores the flag.
 */
package com.braretro.oms.olapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.XMLBean;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeSet;

import org.junit.Test;

/**
 * OLGenTool export writes the database's model (the classes of oms_sch_class) to a file; import
 * saves what a file's model changes into the database.
 */
public class OLGenToolTest {
	static void writesModel(String command) throws Exception {
		File f = File.createTempFile("oms-model", ".xml");
		// Only the path is kept; the empty file is removed before the tool writes to that path.
		f.delete();
		OLGenTool.main(new String[] { command, f.getPath() });
		// TreeSets make the comparison ignore both order and repeated names.
		TreeSet<String> inFile = new TreeSet<>(), inDb = new TreeSet<>();
		for (ClassVO c : ((AppVO) XMLBean.readFromFile(f.getPath())).getDataModelVOs()[0].getClassVOs())
			inFile.add(c.getName());
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT name FROM oms_sch_class");
			while (rs.next())
				inDb.add(rs.getString(1));
		}
		f.delete();
		assertEquals(inDb, inFile);
	}

	@Test
	public void export() throws Exception {
		writesModel("export");
	}

	@Test
	public void importSavesTheFileModel() throws Exception {
		File f = File.createTempFile("oms-model", ".xml");
		OLGenTool.main(new String[] { "export", f.getPath() });
		AppVO app = (AppVO) XMLBean.readFromFile(f.getPath());
		ClassVO c = app.getDataModelVOs()[0].getClassVO("t_employee_group"); // OLTest's class
		// The new value is the opposite of the exported one, so the import has a change to save
		// whichever value the database held.
		int was = c.getVisibility(), visible = was == XMLBean.VISIBLE ? XMLBean.NOT_VISIBLE : XMLBean.VISIBLE;
		c.setVisibility(visible);
		XMLBean.writeToFile(app, f.getPath());
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin")) {
			try {
				OLGenTool.main(new String[] { "import", f.getPath() });
				ResultSet rs = db.createStatement().executeQuery("SELECT visible, (SELECT version FROM oms_sch_model)"
						+ " FROM oms_sch_class WHERE name = 't_employee_group'");
				rs.next();
				assertEquals(visible, rs.getInt(1));
				// The model version read back must exceed the version written by the export,
				// showing that the import recorded a change.
				assertTrue(rs.getLong(2) > app.getVersion());
			} finally {
				// Only the visible flag is put back; the raised model version stays.
				PreparedStatement ps = db.prepareStatement("UPDATE oms_sch_class SET visible = ? WHERE name = 't_employee_group'");
				ps.setInt(1, was);
				ps.executeUpdate();
				f.delete();
			}
		}
	}
}
