/*
 * Builds bars and frames from one image split into thirds. The image is clipped to copy its
 * corners or end caps in place. The middle strip is then repeated tile by tile across the
 * remaining length, and the last tile is clipped short, so the result fits any width or height.
 */
import javax.microedition.lcdui.Graphics;

// draws bars and frames stretched from a single image
public final class ImageFrames {
	
	public static void drawHorizontalBar(Graphics g, int x, int y, int w, int ptr_image) {
		int wh, hh;
		wh = Assets.images[ptr_image].getWidth();
		hh = Assets.images[ptr_image].getHeight();
		
		// With an image width of 31, each end cap is 10 pixels and the middle strip wst is 11.
		int wmh = wh/3;
		int hmh = hh;
		int wst = wh - wmh*2;
		
		// left and right ends
		g.setClip(x, y, wmh, hmh);
		g.drawImage(Assets.images[ptr_image], x, y, 0);
		g.setClip(x+w-wmh, y, wmh, hmh);
		// The whole image is drawn so that its right edge meets x+w, and the clip keeps only its
		// right cap.
		g.drawImage(Assets.images[ptr_image], x+w-wh, y, 0);
		
		// middle
		int str = 0;
		// Example with w=50, wmh=10 and wst=11: tiles start at 10, 21 and 32. At 32, which is
		// greater than 29, str becomes -3, so the clip is 8 wide and ends at 40, which is w-wmh.
		for (int xx = wmh; xx < w-wmh; xx += wst) {
			if (xx > w-wst-wmh) {
				str = w-wmh-wst-xx;
			}
			g.setClip(x+xx, y, wst+str, hmh);
			// Shifting left by wmh puts the image's middle third at x+xx.
			g.drawImage(Assets.images[ptr_image], x+xx-wmh, y, 0);
		}
	}
	
	// draws a frame from the image's corners and edges, filled with bg_color unless it is -1.
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int ptr_image, int bg_color) {
		int wh, hh;
		wh = Assets.images[ptr_image].getWidth();
		hh = Assets.images[ptr_image].getHeight();
		int wmh = wh/3;
		int hmh = hh/3;
		int wst = wh - wmh*2;
		int hst = hh - hmh*2;
		// A value of -1 skips the fill; any other value fills only the interior between the edges.
		if (bg_color != -1) {
			g.setColor(bg_color);
			g.setClip(x+wmh, y+hmh, w-wmh*2, h-hmh*2);
			g.fillRect(x+wmh, y+hmh, w-wmh*2, h-hmh*2);
		}
		// top left
		g.setClip(x, y, wmh, hmh);
		g.drawImage(Assets.images[ptr_image], x, y, 0);
		// top right
		g.setClip(x+w-wmh, y, wmh, hmh);
		g.drawImage(Assets.images[ptr_image], x+w-wh, y, 0);
		// bottom left
		g.setClip(x, y+h-hmh, wmh, hmh);
		g.drawImage(Assets.images[ptr_image], x, y+h-hh, 0);
		
		// bottom right
		g.setClip(x+w-wmh, y+h-hmh, wmh, hmh);
		g.drawImage(Assets.images[ptr_image], x+w-wh, y+h-hh, 0);
		int str = 0;
		// top
		for (int xx = wmh; xx < w-wmh; xx += wst) {
			if (xx > w-wst-wmh) {
				str = w-wmh-wst-xx;
			}
			g.setClip(x+xx, y, wst+str, hmh);
			g.drawImage(Assets.images[ptr_image], x+xx-wmh, y, 0);
		}
		str = 0;
		// bottom
		for (int xx = wmh; xx < w-wmh; xx += wst) {
			if (xx > w-wst-wmh) {
				str = w-wmh-wst-xx;
			}
			g.setClip(x+xx, y+h-hmh, wst+str, hmh);
			g.drawImage(Assets.images[ptr_image], x+xx-wmh, y+h-hh, 0);
		}
		str = 0;
		// left
		for (int yy = hmh; yy < h-hmh; yy += hst) {
			if (yy > h-hst-hmh) {
				str = h-hmh-hst-yy;
			}
			g.setClip(x, y+yy, wmh, hst+str);
			g.drawImage(Assets.images[ptr_image], x, y+yy-hmh, 0);
		}
		str = 0;
		// right
		for (int yy = hmh; yy < h-hmh; yy += hst) {
			if (yy > h-hst-hmh) {
				str = h-hmh-hst-yy;
			}
			g.setClip(x+w-wmh, y+yy, wmh, hst+str);
			g.drawImage(Assets.images[ptr_image], x+w-wh, y+yy-hmh, 0);
		}
	
	}

}
