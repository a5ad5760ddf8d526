package com.obtevio.MapDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jnbt.CompoundTag;
import org.jnbt.NBTInputStream;
import org.jnbt.NBTOutputStream;

/**
 * Reads text files and reads and writes gzip-compressed NBT map files. JNBT's streams do not
 * compress, so they are wrapped in gzip streams.
 */
public class FileLoader {

	/** The file's lines joined by the system line separator. */
	public static String readFile(String path) throws IOException {
		return String.join(System.lineSeparator(), Files.readAllLines(Paths.get(path)));
	}

	public static CompoundTag readNBTFile(File file) throws IOException {
		try (FileInputStream fileIn = new FileInputStream(file);
				NBTInputStream in = new NBTInputStream(new GZIPInputStream(fileIn))) {
			return (CompoundTag) in.readTag();
		}
	}

	public static void writeNBTFile(CompoundTag tag, File file) throws IOException {
		try (FileOutputStream fileOut = new FileOutputStream(file);
				NBTOutputStream out = new NBTOutputStream(new GZIPOutputStream(fileOut))) {
			out.writeTag(tag);
		}
	}
}
