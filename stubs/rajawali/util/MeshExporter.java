// Stand-in for the old Rajawali 3D engine's mesh exporter: writes an object's mesh as a Java-serialized
// SerializedObject3D to a file in external storage.
package rajawali.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import rajawali.BaseObject3D;
import rajawali.SerializedObject3D;

public class MeshExporter {
	public enum ExportType {
		SERIALIZED
	}

	private final BaseObject3D mObject;

	public MeshExporter(BaseObject3D object) {
		mObject = object;
	}

	public void export(String fileName, ExportType type) {
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(new SerializedObject3D(mObject.getGeometry()));
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
