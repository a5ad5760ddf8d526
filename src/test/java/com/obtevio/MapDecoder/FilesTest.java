/*
 * Checks Decoder's file buttons against real files in a temporary folder: opening a PNG, saving
 * the map as a PNG, saving and reopening an NBT map file, and cancelling the dialogs. It also
 * checks the static text-to-PNG converter. Each test starts with the same two-colour PNG opened,
 * so decoder.map holds a known 128 by 128 image whose halves the assertions compare against.
 */
package com.obtevio.MapDecoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.jnbt.ByteArrayTag;
import org.jnbt.ByteTag;
import org.jnbt.CompoundTag;
import org.jnbt.IntTag;
import org.jnbt.NBTInputStream;
import org.jnbt.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {

	/**
	 * The left half of the test image is 0xfa0a05, which opening is expected to turn into RED;
	 * GREEN is used as is for the right half.
	 */
	private static final Color RED = new Color(0xff0000), GREEN = new Color(0x8ce34d);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RunningDecoder decoder;

	@Before
	public void openPNG() throws Exception {
		decoder = RunningDecoder.start();
		// 200 wide: map columns 0-63 sample the red half, 64-127 the green one
		decoder.click(decoder.openPNG, RunningDecoder.twoColourPng(folder.newFile("in.png"), 200,
				new Color(0xfa0a05), GREEN));
	}

	@After
	public void stop() throws Exception {
		decoder.stop();
	}

	private static int[] pixels(BufferedImage image) {
		// Reads all 128 rows with a scanline of 128, so entry i is column i % 128 of row i / 128.
		return image.getRGB(0, 0, 128, 128, null, 0, 128);
	}

	@Test
	public void openPNGTakesTheNearestPaletteColours() throws Exception {
		assertEquals(128, decoder.map.getWidth());
		assertEquals(128, decoder.map.getHeight());
		int[] map = pixels(decoder.map);
		for (int i = 0; i < map.length; i++)
			assertEquals("pixel " + i, (i % 128 < 64 ? RED : GREEN).getRGB(), map[i]);
		// a file that is no image leaves the map
		BufferedImage before = decoder.map;
		// The empty file still has a .png name, so only its content can make the load fail.
		decoder.click(decoder.openPNG, folder.newFile("empty.png"));
		assertSame(before, decoder.map);
	}

	@Test
	public void savePNGWritesTheMap() throws Exception {
		File png = new File(folder.getRoot(), "out.png");
		decoder.click(decoder.savePNG, png);
		assertArrayEquals(pixels(decoder.map), pixels(ImageIO.read(png)));
	}

	@Test
	public void cancelledDialogWritesNothingAndKeepsTheMap() throws Exception {
		BufferedImage map = decoder.map;
		int[] before = pixels(map);
		decoder.click(decoder.saveMap, null);
		decoder.click(decoder.openPNG, null);
		assertSame(map, decoder.map);
		assertArrayEquals(before, pixels(map));
		// Listing the folder shows that the cancelled save created no file beside the input.
		assertArrayEquals(new String[] { "in.png" }, folder.getRoot().list());
		// The loop thread also survives both empty paths.
		assertTrue(decoder.thread.isAlive());
	}

	@Test
	public void saveMapThenOpenMap() throws Exception {
		File saved = new File(folder.getRoot(), "map_0.dat");
		decoder.click(decoder.saveMap, saved);
		CompoundTag root;
		try (NBTInputStream in = new NBTInputStream(new GZIPInputStream(new FileInputStream(saved)))) {
			root = (CompoundTag) in.readTag();
		}
		// The root tag has an empty name and holds the map fields in a compound called data.
		assertEquals("", root.getName());
		Map<String, Tag> data = ((CompoundTag) root.getValue().get("data")).getValue();
		assertEquals(12000000, ((IntTag) data.get("xCenter")).getValue());
		assertEquals(12000000, ((IntTag) data.get("zCenter")).getValue());
		assertEquals(1, ((ByteTag) data.get("locked")).getValue());
		byte[] colors = ((ByteArrayTag) data.get("colors")).getValue();
		// 16384 is 128 times 128: one id byte per pixel, in the same row-major order, hence the i
		// % 128 column check.
		assertEquals(16384, colors.length);
		for (int i = 0; i < colors.length; i++)
			assertEquals("id " + i, i % 128 < 64 ? 0x12 : 0x4E, colors[i]);

		int[] expected = pixels(decoder.map);
		decoder.stop();
		// A fresh Decoder means the reopened pixels can only come from the file.
		decoder = RunningDecoder.start();
		decoder.click(decoder.openMap, saved);
		assertArrayEquals(expected, pixels(decoder.map));

		// a map file whose data has no colors leaves the previous map
		BufferedImage map = decoder.map;
		File noColors = new File(folder.getRoot(), "map_1.dat");
		// Writing back the read tree without colors keeps every other field, so only the missing
		// array sets this file apart.
		data.remove("colors");
		FileLoader.writeNBTFile(root, noColors);
		decoder.click(decoder.openMap, noColors);
		assertSame(map, decoder.map);
		assertArrayEquals(expected, pixels(map));
	}

	@Test
	public void mapToPNGReadsTextIds() throws Exception {
		// surefire runs in target/, where the fixed "C:/..." paths are relative
		File text = new File("C:/Users/user/OneDrive/Documents/Minecraft/mapTex.txt");
		text.getParentFile().mkdirs();
		// FF is unknown and directly followed by 0A, so it takes no column
		Files.writeString(text.toPath(), "8E4A\r\n12FF0A\n4E\n");
		Decoder.mapToPNG();
		BufferedImage png = ImageIO.read(new File("C:/Users/user/OneDrive/Documents/Minecraft/ImageIO.png"));
		int[] row = png.getRGB(0, 0, 6, 1, null, 0, 6);
		// The five known ids fill the first five pixels of row 0; the sixth stays 0, which in ARGB
		// is fully transparent.
		assertArrayEquals(new int[] { 0xff5c0000, 0xffede553, 0xffff0000, 0xfff4e6a1, 0xff8ce34d, 0 }, row);
	}
}
