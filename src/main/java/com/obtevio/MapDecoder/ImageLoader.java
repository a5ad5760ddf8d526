/*
 * Loads an image file with ImageIO by path, first returning any image already held in the static
 * map under that path.
 */
package com.obtevio.MapDecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageLoader {

	static Map<String, BufferedImage> mem = new HashMap<String, BufferedImage>();

	public static BufferedImage loadImage(String path) {
		if (mem.containsKey(path))
			return mem.get(path);

		try {
			System.out.println("\t\t" + path + " loaded");
			return ImageIO.read(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A read error yields a blank 200 by 200 image instead of null; ImageIO.read itself still
		// returns null for formats it cannot read.
		return new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
	}

}
