package jalrelio.sound;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public class SoloistParams {


	
	
	public static void loadParameters(MelodicSolo mel, File file){
		try (InputStream is = file.toURL().openStream()) {
			loadParameters(mel,is);
		}catch (Exception e){e.printStackTrace();}
	}
	/**
	 * Load parameters from file with name=value pairs compatible with those in
	 * MelodicSolo
	 */
	public static void loadParameters(MelodicSolo solo, InputStream is) {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line = "";
		try {
			while (line != null) {
				line = in.readLine();
				if (line == null)
					break;
				int eq = line.indexOf('=');
				// A blank line, or one without a name=value pair, is passed over
				if (eq < 0)
					continue;
				String name = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				// call back into solo
				Field f = solo.getClass().getField(name);
				
				if (f.getType() == Integer.TYPE) {
					f.set(solo, Integer.decode(value));
				} else if (f.getType() == Double.TYPE) {
					f.set(solo, Double.valueOf(value));
				} else if (f.getType() == String.class) {
					f.set(solo, value);
				} else if (f.getType() == Float.TYPE) {
					f.set(solo, Float.valueOf(value));
				} else
					System.out.println("Cannot understand " + line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
