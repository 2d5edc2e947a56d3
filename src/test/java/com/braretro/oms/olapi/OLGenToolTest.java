package com.braretro.oms.olapi;

import static org.junit.Assert.assertEquals;

import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.XMLBean;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.TreeSet;

import org.junit.Test;

/** OLGenTool export and update write the database's model (the classes of oms_sch_class) to a file. */
public class OLGenToolTest {
	static void writesModel(String command) throws Exception {
		File f = File.createTempFile("oms-model", ".xml");
		f.delete();
		OLGenTool.main(new String[] { command, f.getPath() });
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
	public void update() throws Exception {
		writesModel("update");
	}
}
