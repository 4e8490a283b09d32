/*
 * Sends diagnostic messages to Logcat and, when write is true, also to debug.txt in the activity's
 * system folder. efface() restarts that file with a header, v() appends one line per message, e()
 * does exactly what v() does, and d() calls v() only when debug is true.
 */
package com.syririx.ching_link;

import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

class MyLog {
	MainActivity parent;
	boolean debug = false;
	boolean write = false;
	String tag;

	public MyLog (String s, MainActivity p) {
		tag = s;
		parent = p;
	}

	/**
	 * Overwrites debug.txt with a header giving the API level, the folder path and the free space
	 * in megabytes. It does nothing unless write is true.
	 */
	public void efface () {
		if (write) {
			try {
				try {
					StatFs stat = new StatFs(parent.dossierSysteme.getAbsolutePath());
					long bytesAvailable;
					// Older API levels only offer int getters, so both values are widened to long
					// before multiplying. For example, 4096-byte blocks times 262144 free blocks
					// give 1073741824 bytes, which the division below turns into 1024.
					if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
					}
					else {
						bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
					}
					long megAvailable = (long)(bytesAvailable / (1024.f * 1024.f));
					String sauve = "Debut\nAPI" + android.os.Build.VERSION.SDK_INT + "\n" + "Dossier : " + parent.dossierSysteme.getAbsolutePath()
							+ "\nEspace libre : " + megAvailable;

					File file = new File(parent.dossierSysteme, "debug.txt");
					try (FileOutputStream fout = new FileOutputStream(file)) {
						fout.write(sauve.getBytes());
					}
				} catch (FileNotFoundException f) {
					System.out.println("Erreur MyLog - efface : " + f.getMessage());
				}
			} catch (IOException i) {
				System.out.println("Erreur MyLog - efface : " + i.getMessage());
			}
		}

	}

	public void v(String s) {
		if (write) {
			try {
				try {
					File file = new File(parent.dossierSysteme, "debug.txt");
					if (!file.exists()) {
						if (!file.createNewFile())
							Log.v("MyLog", "Erreur lors de la création d'un nouveau fichier");
					}
					// The FileWriter opens in append mode, so earlier lines are kept. Each entry
					// is the tag, a tab, the message, CRLF and a literal <br>.
					try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true), 1024)) {
						writer.write(tag + "\t" +  s + "\r\n" +"<br>");
					}
				} catch (FileNotFoundException f) {

					Log.v("MyLog", "Fichier non trouvé");
				}
			} catch (IOException i) {
			Log.v("MyLog", "Entrée sortie exception");
			}
		}
        // Logcat gets the message at verbose level whether the file write was skipped, succeeded
        // or failed.
        Log.v(tag, s);
	}

	public void e(String s) {
		v(s);
	}

	public void d(String s) {
		if (!debug) return;
		v(s);
	}
}
