/*
 * Runs a 128 by 128 pixel-art editor over a palette of byte-coded colors. setHexandIds expands the
 * code table into the parallel lists hex and ids, which the get overloads, the palette view and
 * the file converters all read, so it has to run before anything else. run builds the window and
 * then ticks and renders about 60 times a second on the calling thread, while button handlers load
 * or save map as a PNG or as an NBT compound. mapToPNG is a separate converter that turns a text
 * file of hex ids into a PNG.
 */
package com.obtevio.MapDecoder;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.jnbt.ByteArrayTag;
import org.jnbt.ByteTag;
import org.jnbt.CompoundTag;
import org.jnbt.IntTag;
import org.jnbt.Tag;

public class Decoder implements Runnable {

	/**
	 * Each line holds a six-digit RGB hex color and a hex id; a third token such as s is not read.
	 * Ids written as FFFFFFxx are parsed as longs and cut down to their low byte.
	 */
	public static final String code = ""
			+ "ffffff 22\r\n" + "ffffff 3A\r\n" + 
			"a0a0f0 26\r\n" + "a0a0a0 5A\r\n" + 
			"4B4B4B 56\r\n" + "000000 76\r\n" + 
			"c91818 72\r\n" + "5c0000 8E\r\n" + 
			"ff0000 12\r\n" + "C4742E 3E\r\n" + 
			"956C4C 2A\r\n" + "AB8B58 36\r\n" + 
			"69522e 8A\r\n" + "69522e C5\r\n" + 
			"F4E6A1 0A\r\n" + "4f3f33 6A\r\n" + 
			"bf8436 A2\r\n" + "ede553 4A\r\n" + 
			"8ce34d 4E\r\n" + "7EB037 06\r\n" + 
			"658740 6E\r\n" + "384f28 6C\r\n" + 
			"0eed3b 86\r\n" + "4593ad 5E\r\n" + 
			"95f3f5 7E\r\n" + "96afeb 16\r\n" + 
			"3F3FFC 33 s\r\n" + "2020a1 32 s\r\n" + 
			"3939E0 66\r\n" + "79c8e8 46\r\n" + 
			"4f305c BE\r\n" + "8f8f8f 9E\r\n" + 
			"7a489c 62\r\n" + "794857 BA\r\n" + 
			"ce6bdb 42\r\n" + "fa93d6 52\r\n" + 
			"8a4850 AA\r\n" + "e6d1c5 92\r\n" + 
			"2C2CB2 30 s\r\n" + "505050 2E\r\n" + 
			"4B3123 FFFFFFC2\r\n" + "8C3B2D FFFFFFCA\r\n" + 
			"9D5124 FFFFFF96\r\n" + "4B512A FFFFFFC6\r\n" + 
			"565B5B FFFFFFB6\r\n" + "856A61 FFFFFFB2\r\n" + 
			"382923 FFFFFFAE\r\n" + "251610 FFFFFFCE\r\n" + 
			"007B00 1E";

	/**
	 * Parallel lists: hex.get(i) is the color for ids.get(i), with three entries per code line.
	 */
	public static ArrayList<Color> hex = new ArrayList<Color>();
	public static ArrayList<Byte> ids = new ArrayList<Byte>();

	/**
	 * Rebuilds both lists from scratch, so calling it again does not duplicate entries. Lines are
	 * split on \n and then on whitespace, and that second split also removes the trailing \r.
	 */
	@SuppressWarnings("unused")
	public static void setHexandIds() {
		hex = new ArrayList<Color>();
		ids = new ArrayList<Byte>();
		for (int i = 0; i < code.split("\\n").length; i++) {
			String hexC = code.split("\\n")[i].split("\\s+")[0];
			String id = code.split("\\n")[i].split("\\s+")[1];
			boolean shade = true;
			if (code.split("\\n")[i].split("\\s+").length > 1) {
				shade = false;
			}
			// each base color gets three shades: full, 86% and 71% brightness
			for (int j = 0; j < 3; j++) {
				float brightness = (j == 0 ? 1 : (j == 1 ? .86f : 0.71f));
				// The id drops by one per shade: "ffffff 22" yields ids 0x22, 0x21 and 0x20 with
				// channels 255, 219 and 181 (255 × 0.86 = 219.3, truncated). For "4B3123 FFFFFFC2"
				// the long 0xFFFFFFC2 casts to the byte 0xC2.
				byte shadeId = (byte) (Long.parseLong(id, 16) - j);
				ids.add(shadeId);
				Color base = new Color(Integer.parseInt(hexC.toUpperCase(), 16));
				int red = (int) (base.getRed() * brightness);
				int green = (int) (base.getGreen() * brightness);
				int blue = (int) (base.getBlue() * brightness);
				hex.add(new Color(red, green, blue));
			}
		}
	}

	/**
	 * Parses a hex string; if parsing fails, i stays 0 and byte 0 is looked up. Unknown ids return
	 * the shared Color.black constant, never an entry of hex, so callers can test for that case
	 * with ==.
	 */
	public static Color get(String id) {
		int i = 0;
		try {
			i = Integer.parseInt(id, 16);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ids.contains((byte) i)) {
			return hex.get(ids.indexOf((byte) i));
		}
		return Color.black;
	}

	/**
	 * Returns the first color stored for the id, or Color.black with a message when the id is not
	 * listed.
	 */
	public static Color get(byte id) {
		if (ids.contains(id)) {
			return hex.get(ids.indexOf(id));
		}
		System.err.println("Didn't recognize " + id);
		return Color.black;
	}
	/**
	 * Reverse lookup that needs an exact RGB match. A color listed twice, such as ffffff, resolves
	 * to the id of its first entry (0x22). Unmatched colors give 0.
	 */
	public static byte get(Color col) {
		if (hex.contains(col)) {
			return ids.get(hex.indexOf(col));
		}
		System.err.println("Didn't recognize " + col);
		return 0;
	}

	public static void mapToPNG() throws Exception {

		// Reads the ids as one hex string with the line breaks removed; the \G lookbehind then
		// splits it into two-character chunks, one per pixel.
		String path = "C:/Users/user/OneDrive/Documents/Minecraft/mapTex.txt";
		String[] mapIDs = FileLoader.readFile(path).replaceAll(System.lineSeparator(), "")
				.split("(?<=\\G.{2})");
		BufferedImage output = new BufferedImage(128, 128, BufferedImage.TYPE_4BYTE_ABGR);
		int x = 0, y = 0;
		for (int i = 0; i < mapIDs.length; i++) {
			// Pixels fill 128-wide rows from left to right. Chunks past row 127 make setRGB throw,
			// and that is caught and printed pixel by pixel.
			if (x >= 128) {
				y++;
				x = 0;
			}
			boolean black = get(mapIDs[i]) == Color.black;
			boolean nextSand = i + 1 < mapIDs.length ? mapIDs[i + 1].equals("0A") : false;
			// An unrecognized id directly before 0A is dropped: x-- undoes the x++ below, so it
			// uses no pixel. The == test works because get returns the Color.black constant only
			// for unknown ids, not for the listed 000000 color.
			if (black && nextSand) {
				x--;
			} else {
				try {
					output.setRGB(x, y, get(mapIDs[i]).getRGB());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			x++;
		}

		try {
			ImageIO.write(output, "png", new File("C:/Users/user/OneDrive/Documents/Minecraft/ImageIO.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The table must be built first, because run reads hex.get(0). Calling run rather than start
	 * executes the loop on the main thread.
	 */
	public static void main(String[] s) {
		setHexandIds();
		Thread t = new Thread(new Decoder(), "MapCode");
		t.run();
	}

	public Canvas canvas;
	public Canvas colorSelectors;
	public JFrame frame;
	MouseManager mouse;
	Keys keys;

	public BufferedImage map;

	JButton openMap;
	JButton openPNG;
	JButton saveMap;
	JButton savePNG;
	
	ArrayList<BufferedImage> history = new ArrayList<BufferedImage>();

	/**
	 * Mouse and key listeners go on both the frame and the canvas, so input is seen whichever one
	 * has focus. The canvas has 512 pixels of map above a palette strip.
	 */
	public void setupDisplay() {
		frame = new JFrame("MapCoder");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setFocusable(true);

		mouse = new MouseManager();
		keys = new Keys();

		canvas = new Canvas();
		canvas.setSize(512, 768);
		canvas.setFocusable(true);

		frame.addKeyListener(keys);
		canvas.addKeyListener(keys);

		frame.addMouseListener(mouse);
		canvas.addMouseListener(mouse);

		frame.addMouseMotionListener(mouse);
		canvas.addMouseMotionListener(mouse);

		openMap = new JButton("Open Map");
		openPNG = new JButton("Open PNG");
		saveMap = new JButton("Save Map");
		savePNG = new JButton("Save PNG");

		openMap.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				openMap();
			}

		});

		openPNG.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				openPNG();
			}

		});

		saveMap.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveMap();
			}

		});

		savePNG.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				savePNG();
			}

		});
		
		frame.add(savePNG);
		frame.add(openPNG);
		frame.add(saveMap);
		frame.add(openMap);
		frame.add(canvas);
		frame.setLayout(new FlowLayout());
		frame.pack();
		frame.setSize(canvas.getWidth() + 20, canvas.getHeight() + 50);
		// Shown only once laid out: shown empty, the frame's first layout could shrink the canvas.
		frame.setVisible(true);

	}

	Color color;

	/**
	 * Fixed-step loop: delta counts elapsed sixtieths of a second, and one tick plus one render
	 * runs once it reaches 1. Setting delta to 0 rather than subtracting 1 drops any missed steps
	 * instead of catching up. The loop never sleeps.
	 */
	@Override
	public void run() {
		setupDisplay();
		// The brush starts as the first palette color; hex must already be filled or this throws.
		color = hex.get(0);

		double delta = 0;
		long lastTime = System.nanoTime();
		long timer = 0;
		int ticks = 0;

		while (isRunning()) {
			long now = System.nanoTime();
			delta += (now - lastTime) / (1000000000.0 / 60.0);
			timer += now - lastTime;
			lastTime = now;

			if (delta >= 1) {
				tick();
				render();
				ticks++;
				delta = 0;
			}

			// Once a second the mouse state is reset and the number of frames counted in that
			// second is printed.
			if (timer >= 1000000000) {
				mouse.reset();
				System.out.println("FPS: " + ticks);
				ticks = 0;
				timer = 0;
			}
		}

	}

	boolean isRunning() {
		return true;
	}
	boolean historyset = true;
	boolean preMouse = false;
	boolean preZ = false;
	boolean preY = false;
	int historyIndex = 0;
	
	BufferStrategy sb;

	/**
	 * Removes the oldest historyIndex entries from the front of history, counting historyIndex
	 * down to 0.
	 */
	public void setHistory() {
		while(historyIndex > 0 ) {
			history.remove(0);
			historyIndex--;
		}
	}
	
	/**
	 * One input step: a left press in the strip below y 512 picks a palette color, and a press on
	 * the map paints a pixel. The pre fields keep this tick's z, y and mouse state so the next
	 * tick can compare against them.
	 */
	public void tick() {
		if(skip)
			return;
		keys.tick();
		if (mouse.fullLeft) {
			if (mouse.getMouseY() >= 512) {
				int x = mouse.getMouseX() / 16;
				int y = (mouse.getMouseY() - 512) / 16;
				// The palette is laid out column by column with 12 cells per column, matching
				// render: a click at (40, 540) gives x 2, y 1 and index 25.
				int index = x * 12 + y;
				if (index >= 0 && index < hex.size())
					color = hex.get(index);
			} else {
				int x = mouse.getMouseX(), y = mouse.getMouseY();
				if (map != null && x >= 0 && x < 512 && y >= 0 && y < 512) {
					if(!historyset)
						setHistory();
					// The map is drawn at 4x, so dividing canvas pixels by 4 picks the map pixel;
					// a drag off the map paints nothing.
					map.setRGB(x / 4, y / 4, color.getRGB());
				}
			}
		} else {
			if(keys.z) {
				System.out.println(preZ);
			}
		}
		preZ = keys.z;
		preY = keys.y;
		preMouse = mouse.fullLeft;
	}

	/**
	 * The first call only creates a triple buffer strategy and returns, so nothing is drawn until
	 * the next frame.
	 */
	public void render() {
		sb = canvas.getBufferStrategy();
		if (sb == null) {
			canvas.createBufferStrategy(3);
			return;
		}
		Graphics2D sg = (Graphics2D) sb.getDrawGraphics();
		sg.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());

		sg.setColor(Color.black);
		sg.drawRect(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);

		if (map != null) {
			// The 128-pixel map is scaled to 512 by 512, four screen pixels per map pixel.
			sg.drawImage(map, 0, 0, 512, 512, null);
		}

		int index = 0;
		sg.setColor(color);
		// The strip behind the palette is filled with the current brush color, so that color shows
		// in the cells the swatches do not cover.
		sg.fillRect(0, 512, 512, 400);
		// Swatches fill 16-pixel cells down a 12-row column before moving right; the index checks
		// stop both loops once every color has been drawn.
		for (int x = 0; x < 128; x++) {
			for (int y = 0; y < 12; y++) {
				if (index >= hex.size())
					break;
				sg.setColor(hex.get(index));
				sg.fillRect(x * 16, y * 16 + 512, 16, 16);
				index++;
			}
			if (index >= hex.size())
				break;
		}
		sg.dispose();
		sb.show();
	}

	/**
	 * Target color for the comparator in openPNG, set before each sort.
	 */
	public Color comparee = Color.black;
	/**
	 * While this is true, tick returns at once and input is ignored, but rendering continues.
	 */
	public boolean skip = false;

	/**
	 * Downsamples the chosen image to 128 by 128 and replaces each sampled pixel with the nearest
	 * palette color. An empty path or a null image leaves map as it was.
	 */
	public void openPNG() {

		String path = new FileChooser().getFile("");
		if(path.isEmpty())
			return;

		BufferedImage in = ImageLoader.loadImage(path);
		if(in == null)
			return;

		map = new BufferedImage(128, 128, BufferedImage.TYPE_4BYTE_ABGR);
		// A copy is sorted, as the loop thread reads hex meanwhile.
		ArrayList<Color> sorted = new ArrayList<Color>(hex);

		Comparator<Color> sorter = new Comparator<Color>() {
			// Orders colors by Euclidean RGB distance from comparee; alpha is not compared.
			public int compare(Color a, Color b) {
				double da = Math.sqrt(
						Math.pow(comparee.getRed() - a.getRed(), 2) + 
						Math.pow(comparee.getGreen() - a.getGreen(), 2) + 
						Math.pow(comparee.getBlue() - a.getBlue(), 2));
				double db = Math.sqrt(
						Math.pow(comparee.getRed() - b.getRed(), 2) + 
						Math.pow(comparee.getGreen() - b.getGreen(), 2) + 
						Math.pow(comparee.getBlue() - b.getBlue(), 2));
				return (da < db ? -1 : (da == db ? 0 : 1));
			}
		};

		// Nearest-neighbour sampling: for a 256-wide image xrat is 2, so map column 10 reads
		// source column 20.
		float xrat = in.getWidth() / 128f;
		float yrat = in.getHeight() / 128f;

		for (int x = 0; x < 128; x++) {
			int xp = (int) (x * xrat);
			for (int y = 0; y < 128; y++) {
				int yp = (int) (y * yrat);
				// new Color(int) drops the alpha byte, so transparent pixels are matched by their
				// RGB alone.
				comparee = new Color(in.getRGB(xp, yp));
				// Sorting moves the closest color to index 0.
				sorted.sort(sorter);
				map.setRGB(x, y, sorted.get(0).getRGB());
			}
		}
		in.flush();
	}

	/**
	 * Writes map as an NBT compound: an unnamed root holding a data compound with center, locked
	 * and colors tags. Does nothing when no map is open.
	 */
	public void saveMap() {
		if(map == null)
			return;
		Map<String, Tag> universal = new HashMap<String, Tag>();
		Map<String, Tag> data = new HashMap<String, Tag>();
		data.put("zCenter", new IntTag("zCenter", 12000000));
		data.put("xCenter", new IntTag("xCenter", 12000000));
		data.put("locked", new ByteTag("locked", (byte) 1));
		byte[] cols = new byte[16384];
		for (int x = 0; x < 128; x++) {
			for (int y = 0; y < 128; y++) {
				// Colors are stored row by row at index x + y * 128. Each pixel needs an exact
				// palette match, or it is written as 0.
				cols[x + y * 128] = get(new Color(map.getRGB(x, y)));
			}
		}
		data.put("colors", new ByteArrayTag("colors", cols));
		CompoundTag dataEntries = new CompoundTag("data", data);
		universal.put("data", dataEntries);
		CompoundTag entries = new CompoundTag("", universal);
		try {
			FileLoader.writeNBTFile(entries,
					new File(new FileChooser().saveFile("C:/Users/user/AppData/Roaming/.minecraft/saves")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the colors byte array from the data compound of the chosen NBT file into a new map. A
	 * failure before the new image is made, such as a missing tag or a cancelled choice, is
	 * printed and leaves map unchanged.
	 */
	public void openMap() {
		String path = new FileChooser().getFile("C:/Users/user/AppData/Roaming/.minecraft/saves");
		try {
			CompoundTag t = FileLoader.readNBTFile(new File(path));
			ByteArrayTag colors = (ByteArrayTag) ((CompoundTag) t.getValue().get("data")).getValue().get("colors");
			System.out.println("Name: (" + t.getName() + ")");
			byte[] b = colors.getValue();
			map = new BufferedImage(128, 128, BufferedImage.TYPE_4BYTE_ABGR);
			for (int x = 0; x < 128; x++) {
				for (int y = 0; y < 128; y++) {
					try {
						// Reads the array in the same row-major order that saveMap writes. A short
						// array fails only the missing pixels, which stay transparent.
						map.setRGB(x, y, get(b[x + y * 128]).getRGB());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// History restarts with this map as its only entry, and that entry is the same image
			// object that painting later changes.
			history.clear();
			history.add(map);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes map unchanged, at 128 by 128, to the chosen path; when there is no map, no file is
	 * written.
	 */
	public void savePNG() {
		if(map == null)
			return;

		try {
			ImageIO.write(map, "png", new File(new FileChooser().saveFile("")));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
