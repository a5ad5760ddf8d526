package com.obtevio.MapDecoder;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * A Decoder started the way main starts it (setHexandIds, then run), on a daemon thread, with
 * what the tests need to use it as a user does. stop() ends its loop and closes its window.
 */
class RunningDecoder extends Decoder {

	private volatile boolean running = true;
	Thread thread;

	static RunningDecoder start() {
		setHexandIds();
		RunningDecoder decoder = new RunningDecoder();
		decoder.thread = new Thread(decoder, "MapCode");
		decoder.thread.setDaemon(true);
		decoder.thread.start();
		until(() -> decoder.frame != null && decoder.frame.isShowing() && decoder.color != null);
		return decoder;
	}

	@Override
	boolean isRunning() {
		return running;
	}

	void stop() throws Exception {
		running = false;
		thread.join(5000);
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			sleep(10);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks the button and answers the file dialog it opens: file, or cancel when null. */
	void click(JButton button, File file) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			button.doClick();
			done.countDown();
		});
		JFileChooser[] chooser = new JFileChooser[1];
		until(() -> (chooser[0] = showingChooser()) != null);
		SwingUtilities.invokeAndWait(() -> {
			if (file == null) {
				chooser[0].cancelSelection();
			} else {
				chooser[0].setSelectedFile(file);
				chooser[0].approveSelection();
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
	}

	private static JFileChooser showingChooser() {
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing())
				for (Component c : ((JDialog) window).getContentPane().getComponents())
					if (c instanceof JFileChooser)
						return (JFileChooser) c;
		return null;
	}

	/**
	 * Sends a left-button mouse event to the canvas until the loop has acted on it. The loop
	 * clears the button once a second, so an event may be sent again, as a held button does.
	 */
	void mouse(int id, int x, int y, BooleanSupplier done) throws Exception {
		for (int attempt = 0; attempt < 5; attempt++) {
			SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id,
					System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
			for (int i = 0; i < 30 && !done.getAsBoolean(); i++)
				sleep(10);
			if (done.getAsBoolean())
				return;
		}
		fail("the loop did not act on mouse event " + id + " at " + x + "," + y);
	}

	/** A width x 50 PNG whose left half is left and right half is right. */
	static File twoColourPng(File file, int width, Color left, Color right) throws Exception {
		BufferedImage image = new BufferedImage(width, 50, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < 50; y++)
				image.setRGB(x, y, (x < width / 2 ? left : right).getRGB());
		ImageIO.write(image, "png", file);
		return file;
	}
}
