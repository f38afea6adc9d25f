/*
 * Bitmap font drawn from two horizontal glyph strips, one plain and one red, with one slice for
 * each printable ASCII character. loadGlyphs must run before drawText: it turns glyphWidths into
 * glyphOffsets, the x position of each slice, and loads both strips. textWidth measures text with
 * the same widths so that callers can wrap and centre it. drawText places each glyph by clipping
 * to its slice and shifting the strip left by that glyph's offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StripFont {
    private static Image[]  stripImages;
	private static byte[]   glyphWidths={
		4, 7, 10, 8, 13, 9, 4, 5, 5, 8, 8, 5, 6, 4, 6, 8, 6, 8,
		8, 8, 8, 8, 8, 8, 8, 4, 5, 8, 8, 8, 8, 14, 10, 9, 9, 10, 9, 9, 10, 10, 
		4, 8, 10, 9, 12, 10, 10, 10, 10, 10, 9, 10, 10, 10, 16, 11, 12, 11, 
		5, 6, 5, 7, 9, 6,  8, 8, 8, 8, 8, 6, 8, 8,
		4, 5, 8, 4, 12, 8, 8, 8, 8, 6, 8, 6, 8, 10, 12, 10, 10, 8, 6, 4, 6, 7
	};

    private static int lineHeight=16;

	private static short[]  glyphOffsets ;
    private static int  spaceWidth=4;
    private static int  tabWidth=8;
	static int      styleRed=1;
	static int      styleNormal=0;


    public static void loadGlyphs(){

        glyphOffsets=new short[glyphWidths.length];

        // Running sum of the widths before each glyph; glyphOffsets[0] stays 0, so the offsets
        // begin 0, 4, 11.
        for(int a=1; a<glyphWidths.length; a++) {
            glyphOffsets[a]=(short)(glyphOffsets[a-1]+ glyphWidths[a-1]);
		}

        try {

            stripImages=new Image[2];
            stripImages[0]=Image.createImage("/strip_14.png");
            stripImages[1]=Image.createImage("/strip_14red.png");
		}
        catch(Exception e) { }

	}
	static int getLineHeight(){ return lineHeight;}
	
	private static int glyphWidth(char ch) {
		// Printable characters index the table at ch - 33, so '!' is entry 0. Space and tab have
		// fixed widths, and any other character counts as 0 wide.
		if(ch>' ' && ch<127) { return glyphWidths[ch-33]; }
		else if(ch==' ')     { return spaceWidth; }
		else if(ch=='\t')    { return tabWidth; }
		else                 { return 0; }
	}
	
	static int textWidth(String s){
		int w=0, len=s.length();
		
		for(int i=0;i<len;i++){ w+=glyphWidth(s.charAt(i)); }
		return w;
	}

    
	
	static  void    drawText(Graphics g, String s, int x, int y, int align, int style)
	{
		int glyphWidth=0, charOffset=0;
		int align2, valign2;
		// process alignment [left/right/centre][top/bottom/middle]
		align2=((align&Graphics.LEFT)!=0)? 1: ((align&Graphics.RIGHT)!=0)? 2: ((align&Graphics.HCENTER)!=0)? 3: 0;
		valign2=((align&Graphics.TOP)!=0)? 1 : ((align&Graphics.BOTTOM)!=0)? 2: ((align&Graphics.VCENTER)!=0)? 3: 0;
		switch(align2){
			case 2: x-=textWidth(s);   break;
			case 3: x-=textWidth(s)/2; break;
			case 0: case 1: default: break;
		}
		switch(valign2){
			// BOTTOM moves y up by one line height and VCENTER by half of it, 8 pixels.
			case 2: y-=lineHeight;     break;
			case 3: y-=lineHeight/2;   break;
			case 0: case 1: default:   break;
		}
		charOffset=x;
	
		char[] charArray=s.toCharArray();
		int charsToProcess=s.length();
	
		for(int i=0; i<charsToProcess;i++) {
			glyphWidth=0;
			char ch=charArray[i];
			// printable character
			if(ch>' ' && ch<127) {
				g.setClip(charOffset, y, glyphWidths[ch-33], lineHeight);
				// Style 1 (styleRed) selects the red strip; any other value selects the plain one.
				switch(style) {
					case(1): g.drawImage(stripImages[1],charOffset-glyphOffsets[ch-33], y, Graphics.TOP|Graphics.LEFT); break;
					default: g.drawImage(stripImages[0],charOffset-glyphOffsets[ch-33], y, Graphics.TOP|Graphics.LEFT); break;
				}
				glyphWidth=glyphWidths[ch-33];
			}
			else { glyphWidth=glyphWidth(ch); }
			charOffset+=glyphWidth;
		}
		// Resets to a fixed 240x320 clip, not to the clip that was set before the call.
		g.setClip(0,0,240, 320);
	}
}
