package com.obtevio.MapDecoder;

import javax.swing.JFileChooser;

/**
 * File dialogs for Decoder's buttons. Both return the chosen file's absolute path, or "" when
 * the dialog is cancelled. A start folder that does not exist falls back to the default one.
 */
public class FileChooser {

	public String getFile(String dir) {
		JFileChooser chooser = new JFileChooser(dir);
		return path(chooser, chooser.showOpenDialog(null));
	}

	public String saveFile(String dir) {
		JFileChooser chooser = new JFileChooser(dir);
		return path(chooser, chooser.showSaveDialog(null));
	}

	private String path(JFileChooser chooser, int answer) {
		if (answer != JFileChooser.APPROVE_OPTION)
			return "";
		return chooser.getSelectedFile().getAbsolutePath();
	}
}
