/*
 * Restricts a file chooser to folders and .txt or .csv files.
 */
package de.bellerel.triallivewkb;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Custom JFileChooser for *.txt, *.csv formatted files.
 */
public class TextfileFilter extends FileFilter {

	/**
	 * Folders stay visible for navigation; the text after the last dot is compared
	 * case-sensitively, so "data.CSV" is rejected.
	 */
	public boolean accept(final File f){
		if(f.isDirectory()) return true;
		String ext = null;
		String s = f.getName();
		String[] checker = s.split("\\.");
		if (checker.length == 0) return false;
		ext = checker[checker.length - 1];
		if (ext != null) return ext.equals("txt") || ext.equals("csv");
		return false; 
	}
	public String getDescription(){
		return "*.txt, *.csv";
	}

}
