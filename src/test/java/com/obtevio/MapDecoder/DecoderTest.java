/*
 * Drives a running Decoder through its window, canvas and static palette lookups, then checks its
 * fields, printed output and map pixels. Each test gets a fresh RunningDecoder, with System.out
 * swapped for a buffer first so prints from the loop's first tick can be matched. Every event goes
 * in on the event thread, and each step waits on a condition the loop makes true.
 */
package com.obtevio.MapDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecoderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private RunningDecoder decoder;

	@Before
	public void start() {
		// Autoflush sends each println to the buffer at once, so the until() polls see it without
		// waiting for a flush.
		System.setOut(new PrintStream(printed, true));
		decoder = RunningDecoder.start();
	}

	@After
	public void stop() throws Exception {
		System.setOut(console);
		decoder.stop();
	}

	@Test
	public void startShowsTheWindowAndTicks() {
		assertEquals("MapCoder", decoder.frame.getTitle());
		List<String> buttons = new ArrayList<String>();
		for (Component c : decoder.frame.getContentPane().getComponents())
			if (c instanceof JButton)
				buttons.add(((JButton) c).getText());
		// The list follows content-pane order, so reordering the buttons fails this check even
		// when the labels stay the same.
		assertEquals(List.of("Save PNG", "Open PNG", "Save Map", "Open Map"), buttons);
		assertTrue(decoder.canvas.isShowing());
		assertEquals(512, decoder.canvas.getWidth());
		assertEquals(768, decoder.canvas.getHeight());
		assertEquals(Color.white, decoder.color);
		// (?s) lets .* cross line breaks, so the FPS line may sit anywhere in the output.
		RunningDecoder.until(() -> printed.toString().matches("(?s).*FPS: \\d+.*"));
	}

	@Test
	public void paletteRules() {
		assertEquals(new Color(0x4B3123), Decoder.get("C2"));
		assertSame(Color.black, Decoder.get("zz"));
		assertSame(Color.black, Decoder.get("01"));
		assertEquals(0, Decoder.get(new Color(1, 2, 3)));
		// ffffff is listed under 22 and 3A; the earlier id wins
		assertEquals(0x22, Decoder.get(Color.white));
	}

	@Test
	public void holdingZPrintsThePreviousTicksState() throws Exception {
		key(KeyEvent.KEY_PRESSED);
		// \R matches any line break, so this needs a line ending in false and, later, one ending
		// in true.
		RunningDecoder.until(() -> printed.toString().matches("(?s).*\\bfalse\\R.*\\btrue\\R.*"));
		key(KeyEvent.KEY_RELEASED);
	}

	private void key(int id) throws Exception {
		// invokeAndWait dispatches on the event thread and returns only after the key event has
		// been delivered.
		SwingUtilities.invokeAndWait(() -> decoder.canvas.dispatchEvent(new KeyEvent(decoder.canvas, id,
				System.currentTimeMillis(), 0, KeyEvent.VK_Z, 'z')));
	}

	@Test
	public void pickASwatchThenPaintTheMap() throws Exception {
		File png = RunningDecoder.twoColourPng(folder.newFile("in.png"), 256, Color.white, Color.white);
		decoder.click(decoder.openPNG, png);
		// (40, 540) is palette index 25: ff0000 at 86%
		Color picked = new Color(219, 0, 0);
		decoder.mouse(MouseEvent.MOUSE_PRESSED, 40, 540, () -> picked.equals(decoder.color));
		decoder.mouse(MouseEvent.MOUSE_RELEASED, 40, 540, () -> !decoder.mouse.fullLeft);

		// Canvas points become map pixels by dividing by four: (100, 200) becomes (25, 50), and
		// (300, 511) becomes (75, 127), the last row.
		decoder.mouse(MouseEvent.MOUSE_PRESSED, 100, 200, () -> decoder.map.getRGB(25, 50) == picked.getRGB());
		decoder.mouse(MouseEvent.MOUSE_DRAGGED, 300, 511, () -> decoder.map.getRGB(75, 127) == picked.getRGB());
		decoder.mouse(MouseEvent.MOUSE_RELEASED, 300, 511, () -> !decoder.mouse.fullLeft);
		// drags past the canvas edges paint nothing and the loop goes on
		decoder.mouse(MouseEvent.MOUSE_DRAGGED, 600, 200, () -> decoder.mouse.getMouseX() == 600);
		// The sleeps give the loop ticks in which to handle the off-canvas points before the next
		// event arrives.
		RunningDecoder.sleep(100);
		decoder.mouse(MouseEvent.MOUSE_DRAGGED, -20, 600, () -> decoder.mouse.getMouseX() == -20);
		RunningDecoder.sleep(100);
		decoder.mouse(MouseEvent.MOUSE_RELEASED, -20, 600, () -> !decoder.mouse.fullLeft);
		decoder.mouse(MouseEvent.MOUSE_PRESSED, 8, 8, () -> decoder.map.getRGB(2, 2) == picked.getRGB());
		decoder.mouse(MouseEvent.MOUSE_RELEASED, 8, 8, () -> !decoder.mouse.fullLeft);
		// moving with the button up paints nothing
		decoder.mouse(MouseEvent.MOUSE_MOVED, 200, 40, () -> decoder.mouse.getMouseX() == 200);
		RunningDecoder.sleep(100);
		// Map pixel (50, 10) is canvas point (200, 40), the point the pointer moved to with the
		// button up.
		assertEquals(Color.white.getRGB(), decoder.map.getRGB(50, 10));
	}
}
