package au.jalrara.app.ui.symbols;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.Draw;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Draws one child symbol per data entry, stacked along the track set by rotation. Each child takes
 * its own entry from setData, and the total width and height are recorded after each draw.
 */
public class CompositeSymbol extends AbstractSymbol {
	Vector<Symbol> symbols;
	Vector data = null;
	ColourTable ct = null;
	double size;
	
	//indicates before drawing that this composite is the top level composite and drawing differences depending on location need to take place
	boolean topLevelComposite=false;

	
	//contants for scale justification
	private static double LEFT_JUSTIFY = 0;
	private static double RIGHT_JUSTIFY = 1;
	private static double HALF_JUSTIFY = .5;
	private static double TOP_JUSTIFY = 0;
	private static double BOTTOM_JUSTIFY = 1;
	/**
	 * Rotations are in degrees and compared with ==, so only these exact values steer layout. Any
	 * other rotation stacks nothing and leaves width and height at 0.
	 */
	private static int NORTH = 0;
	private static int EAST = 90;
	private static int SOUTH = 180;
	private static int WEST = 270;
	private static int GAP = 6;
	private static int TICK_MARK_LENGTH = 3;

	/**
	 * rotation of level2 symbol
	 */
	private int level2rot = 0; // if not 0,90,180,270 then making assumption that it is a diffuse symbol


	/**
	 * Each child is stored as the result of cloneSymbol(color), not the instance passed in.
	 */
	public CompositeSymbol(Vector<Symbol> c) {
		symbols = new Vector<Symbol>();
		for (int i = 0; i < c.size(); i++) {
			symbols.add(c.elementAt(i).cloneSymbol(color));
		}
	}

	public CompositeSymbol(Vector<Symbol> c, int rot) {
		this(c);
		this.rotation = rot;
	}

	public AbstractSymbol cloneSymbol(Color c) {
		// The children go through the constructor and so are cloned again. Data, the colour table
		// and the top-level flag are not carried over, so the clone throws on draw until setData
		// is called.
		CompositeSymbol es = new CompositeSymbol(symbols,rotation);
		es.setAlpha(alpha);
		es.setRotation(rotation);
		if (c != null) { // only override the colour when one is given
			es.setColor(c);
		}
		return es;
	}

	/**
	 * draws a composite with an offset. The offset is the depth of the symbol
	 * itself
	 */
	public void doDraw(Graphics g, float x, float y, float size) {
		// A top-level composite facing SOUTH or WEST starts one size away from (x, y). The final
		// height or width subtracts that size again. Example: SOUTH, size 10, three children 5
		// high gives offsetY 25 and height 15.
		float offsetX = 0;
		float offsetY = 0;
		if (isTopLevelComposite()) {
			if (rotation == SOUTH) {//only applies to top level composite, has no further use
				offsetY += size;
			} else if(rotation == WEST){
				offsetX -= size;
			}
		}
		
		double symWidth = 0;
		double symHeight = 0;
		
		this.size=size;
		this.width=0;
		this.height=0;
		// Drawing depends on data because the child count comes from it, not from symbols.
		if (data == null) {
			throw new IllegalStateException("Data must be set before drawing!");
		}
		// symbolAt grows the child list when the data has more entries than there are symbols.
		int datasize = (data.size());

		// draw it
		if (ct != null) {
		    //two cases for colour table like, one where the user completely selects every symbol colour, may need to re-use some colours,
		    //and the other case is where a colour index matches to a certain magnitude of data
		    if(ct instanceof ColourTable.StaticColourTable) {
		       
		        for (int i = 0; i < datasize; i++) { //for every iteration through the data under a level 1
                    // symbol, draw a level 2 symbol
                    Symbol s = symbolAt(i);
                    // A static table is indexed by position, so entry i always gets the i-th
                    // colour.
                    g.setColor(ct.getColour(i)); //pick the i-th colour in the list of colours for this
                                                // level 2 symbol
                    if (s instanceof CompositeSymbol) {
                        ((CompositeSymbol) s).setColorTable(ct); // pass the colour table on to the nested composite
                    }
                    // XOR mode is set on g and stays set after this method returns.
                    if (isXOR()) {
                        g.setXORMode(Color.white);
                    }
        
                    s.draw(g, x + offsetX, y + offsetY, size);
        
                    symWidth=s.getWidth();
                    symHeight=s.getHeight();
                    if (rotation == NORTH) {//symbol is NORTH by default
                        offsetY-= symHeight;//subtracting because going NORTH
                    } else if (rotation == EAST) {
                        offsetX+=symWidth;//adding because going left to right
                    } else if (rotation == SOUTH) {
                        offsetY+= symHeight;//adding because going SOUTH
                    } else if (rotation == WEST) {
                        offsetX-=symWidth;//subtracting because going right to left
                    }
                    
                 }
		    } 
		    else {
				// draw each level 2 symbol twice for each level 1 bit of data
				double colInc = 1.0 / (double) (datasize+1);//add an extra 1 in here so it does not reach 1.0 to pick the
                                            // last colour
				double symColour = 0 + colInc/10.0; //add to 0 to move past dark blue
				// Colours step evenly through the table without reaching 1.0. Example: 4 entries
				// gives colInc 0.2 and colours 0.02, 0.22, 0.42, 0.62.
				for (int i = 0; i < data.size(); i++) { //for every iteration through the data under a level 1 symbol, draw a level 2 symbol
					Symbol s = symbolAt(i);
					g.setColor(ct.getColour(symColour));

					symColour += colInc;

					if (s instanceof CompositeSymbol) {
						((CompositeSymbol) s).setColorTable(ct); // pass the colour table on to the nested composite
					}
					//calling draw in a specific order to create the illusion of depth in the level 2 symbol that represents a level 1 symbol
					s.draw(g, x + offsetX, y - offsetY, size);
					// For a child at offsetY 0 both draws land on the same spot.
					s.draw(g, x + offsetX, y + offsetY, size);

					// Child sizes are read after its draw because drawing is what sets them. Only
					// the last child's size survives for the axis across the track.
					symWidth=s.getWidth();
					symHeight=s.getHeight();
					if (rotation == NORTH) {//symbol is NORTH by default
						offsetY-= symHeight;//subtracting because going NORTH
					} else if (rotation == EAST) {
						offsetX+=symWidth;//adding because going left to right
					} else if (rotation == SOUTH) {
						offsetY+= symHeight;//adding because going SOUTH
					} else if (rotation == WEST) {
						offsetX-=symWidth;//subtracting because going right to left
					}

				}
			}
		} else {
			// With no colour table, each child draws with its own colour or whatever colour g
			// already holds.
			for (int i = 0; i < datasize; i++) {
				Symbol s = symbolAt(i);
				s.draw(g, x + offsetX, y + offsetY, size);
				
				symWidth=s.getWidth();
				symHeight=s.getHeight();
				if (rotation == NORTH) {//symbol is NORTH by default
					offsetY-= symHeight;//subtracting because going NORTH
				} else if (rotation == EAST) {
					offsetX+=symWidth;//adding because going left to right
				} else if (rotation == SOUTH) {
					offsetY+= symHeight;//adding because going SOUTH
				} else if (rotation == WEST) {
					offsetX-=symWidth;//subtracting because going right to left
				}
			}

		}
		
		// Along the track the extent is the accumulated offset; across the track it is the last
		// child's size.
		if (rotation == NORTH) {//symbol is NORTH by default
			this.width=symWidth;
			this.height=Math.abs(offsetY);
		} else if (rotation == EAST) {
			this.width=Math.abs(offsetX);
			this.height=symHeight;
		} else if (rotation == SOUTH) {
			this.width=symWidth;
			this.height=(Math.abs(offsetY)-size);
		} else if (rotation == WEST) {
			this.width=Math.abs(offsetX)-size;
			this.height=symHeight;
		}
	}
	
	/**
	 * draws the composite scale and label for the composite
	 */
	public void drawCompositeScaleAndLabel(Graphics g, double x, double y, String label, Color labelColor){
	    double scaling = 1.0;
        double scaleExtent = 0.0;

        double horizJustification=LEFT_JUSTIFY;
        double vertJustification=BOTTOM_JUSTIFY;


        int scaleSide=NORTH; //by default it is north
        double labelXOffset=0;
        double labelYOffset=0;
        
        // Throws if there are no symbols. The first child's rotation decides label and scale
        // placement.
        Enumeration en = symbols.elements();
        level2rot = ((Symbol) en.nextElement()).getRotation();
        
        //must draw axis and scale before label as label is drawn directly over axis
        if (isTopLevelComposite()) {
            // The axis length comes from the width and height of the last doDraw, so this must run
            // after drawing.
            drawAxis(g, x, y);//calling drawAxis before the initial label
        }
        
        //determine what the top level rotation is to position label appropriately
        //as determining where to place lable for multiple level 2 symbols is too confusing and
        //not worth it.
        if (rotation == NORTH) {//symbol is NORTH by default, if statement to ensure that this is documented as so
            vertJustification=TOP_JUSTIFY;
        } else if (rotation == WEST) {
            horizJustification=RIGHT_JUSTIFY;
        }
        
        
        //level 2 rotation will be 0,90,180,270 unless diffuse symbols; any other rotation keeps the default offsets
        if(level2rot == EAST){
            labelXOffset-=GAP;
            horizJustification=RIGHT_JUSTIFY;
        } else if(level2rot == SOUTH){
            labelYOffset-=GAP;
            vertJustification=TOP_JUSTIFY;
        } else if(level2rot == WEST){
            labelXOffset+=GAP;
        }
        
        // The scale goes on the side opposite the rotation, e.g. 270 + 180 = 450, which wraps to
        // 90 (EAST).
        scaleSide=rotation + 180;
        if(scaleSide >= 360){
            scaleSide-=360;
        }
        
        g.setColor(labelColor);
        // Needs setData to have been called, since the extent is summed over the data.
        scaleExtent=getCompositeAxisExtent();
        scaling = getScaling();
                
        // The scale runs in the child rotation. A rotation other than the four constants gives a
        // zero-length scale line.
        drawCompositeScale(g, x, y, level2rot, scaleSide, scaling, scaleExtent);
                
        //the label is last because it is drawn on top of the axis
        Draw.string(g, label, x+labelXOffset, y+labelYOffset, horizJustification, vertJustification,0);
	}
	
	/**
	 * Draws the track axis over the full recorded width or height. It is shifted 1 unit off
	 * centre, to the side chosen by the child rotation.
	 */
	private void drawAxis(Graphics g, double x, double y){
	    double xs=0,xe=0,ys=0,ye=0;
	    
	    if(rotation == NORTH || rotation == SOUTH){//vertical tracks
	        
	        ys=y;
	        
	        if(rotation == NORTH){
	            ye=y-height;
	        } else {
	            ye=y+height;
	        }
	        
	        if(level2rot == EAST){
	            xs=x-1;//offset so that the axis is left of the level 1 symbol rather than middle
	            xe=x-1;
	        } else {
	            xs=x+1;//offset so that the axis is right of the level 1 symbol rather than middle
	            xe=x+1;
	        }
	    } else {//EAST, WEST - horizontal tracks
	        xs=x;
	        if(rotation == EAST){
	            xe=x+width;
	        } else {
	            xe=x-width;
	        }
	        
            if(level2rot == NORTH){
                ys=y+1;//offset so that the axis is below the level 1 symbol rather than middle
                ye=y+1;
            } else {
                ys=y-1;//offset so that the axis is above the level 1 symbol rather than middle
                ye=y-1;
            }
	    }
	    g.setColor(Color.black);
	    Draw.line(g,xs,ys,xe,ye);
	    

	}
	
	/**
     * draws scale for the composite level 1 symbol
     * 
     * @param g
     *            graphics object
     * @param x,y
     *            starting point x and y for scale, note this needs to be at the
     *            center of the width of the level 1 symbol and the base of the
     *            level 2 symbol which is the same as base of level 1
     * @param scaleDirection
     *            indicates which side (NORTH, EAST, SOUTH, WEST) the scale
     *            points to, up or down the track of level 1 symbols
     * @param scaleSide
     *            indicates which side (NORTH, EAST, SOUTH, WEST) the scale
     *            points: orthogonal to the track of level 1 symbols, beside the
     *            level 1 symbols
     * @param scaling
     *            the level 2 symbol scaling
     * @param scaleMax
     *            the length of the level 1 symbol scale
     */
    private void drawCompositeScale(Graphics g, double x, double y, int scaleDirection, int scaleSide, double scaling, double scaleMax) {
        //note that using the line next to the axis allows more space above or below the axis to draw the labels when axis
        //is getting crowded, it wont look to crowded as they are offset from labels at least a little bit.
        //if the line is originated from the 0 then it will overlay the labels
        double scaleLength = 0;
        double scaleXOffset = 0;
        double scaleYOffset = 0;
        double scaleEndXOffset = 0;
        double scaleEndYOffset = 0;
        
        Font origFont = g.getFont();
        // The font is restored at the end, so tick labels do not change the caller's font.
        Font tickLabelFont = new Font(origFont.getName(),origFont.getStyle(),origFont.getSize()-2); //size -2 as labels are small.
        g.setFont(tickLabelFont);
        
        //move the start of the scale two gaps away from the axis, towards the scale side
        if(scaleSide == NORTH){
            scaleYOffset-=2*GAP;//don't need the tick mark offset at -3 just axis gap
        } else if(scaleSide == EAST){
            scaleXOffset+=(2*GAP);
        } else if(scaleSide == SOUTH){
            scaleYOffset+=2*GAP;//moving down 2 gaps to match offset for labels, space for distinction
        } else if(scaleSide == WEST){
            scaleXOffset-=2*GAP;
        }
        
        double scaleXStart = x + scaleXOffset;
        double scaleYStart = y + scaleYOffset;
        
        if(scaling == 1){
            scaleLength = scaleMax;
        } else {
            scaleLength = scaleMax * scaling;
        }
        
        
        if(scaleDirection == NORTH){
            scaleEndYOffset=-scaleLength;
        } else if(scaleDirection == EAST){
            scaleEndXOffset = scaleLength;
        } else if(scaleDirection == SOUTH){
            scaleEndYOffset = scaleLength;
        } else if(scaleDirection == WEST){
            scaleEndXOffset = -scaleLength;
        }
        
        double scaleEndX, scaleEndY;
        
        scaleEndX = scaleXStart + scaleEndXOffset;
        scaleEndY = scaleYStart + scaleEndYOffset;
        
        Draw.line(g,scaleXStart,scaleYStart,scaleEndX, scaleEndY);
        
        //draw tick marks, uses same sides method as above
        
        drawCompositeTicks(g,scaleXStart, scaleYStart,TICK_MARK_LENGTH, scaleSide, 0);
        drawCompositeTicks(g,scaleEndX, scaleEndY,TICK_MARK_LENGTH, scaleSide, scaleMax);
        
        g.setFont(origFont);

    }
    
    /**
     * draws a tick for the x and y value with its label on the given side; draws in the current colour, caller is
     * responsible for setting colour
     * 
     * @param scaleTickMarkLength tick mark length
     */
    public void drawCompositeTicks(Graphics g, double x, double y, int scaleTickMarkLength, double scaleSide, double scaleNumber) {
        
        // scaleSide is matched exactly against the four constants; any other value draws nothing.
        // Labels use String.valueOf, so 0 shows as "0.0".
        double t1=0, t2=0;
        if(scaleSide == WEST || scaleSide == EAST){
            t1=x-scaleTickMarkLength;
            t2=x+scaleTickMarkLength;
            Draw.line(g,t1,y,t2,y);
            
            //draw labels, need to know which side to draw the text on
            if(scaleSide == WEST){
                Draw.string(g,String.valueOf(scaleNumber),t1-GAP,y, RIGHT_JUSTIFY,TOP_JUSTIFY,0); //orient it west, so draw value to west
            } else {
                Draw.string(g,String.valueOf(scaleNumber),t2+GAP,y, LEFT_JUSTIFY, TOP_JUSTIFY,0); //orient it east, so draw value to east
            }
        } else if(scaleSide == NORTH || scaleSide == SOUTH){//NORTH, SOUTH
            t1=y-scaleTickMarkLength;
            t2=y+scaleTickMarkLength;
            Draw.line(g,x,t1,x,t2);
            
            if(scaleSide == SOUTH){
                Draw.string(g,String.valueOf(scaleNumber),x,t2+GAP, HALF_JUSTIFY, BOTTOM_JUSTIFY,0); //orient it south, so draw value to south
            } else {
                Draw.string(g,String.valueOf(scaleNumber),x, t1-GAP, HALF_JUSTIFY, TOP_JUSTIFY, 0); //orient it north, so draw value to north
            }
            
        } 
    }
	
	/**
	 * Returns null when there are no symbols. An index past the end appends copies of the last
	 * symbol until index i exists, so the list keeps its new length. Example: 2 symbols and i = 4
	 * adds 3 copies.
	 */
	public Symbol symbolAt(int i) {
		if (symbols.isEmpty()) {
			return null;
		}
		if (i >= symbols.size()) {
			Symbol s = symbols.lastElement();
			Symbol sn = s.cloneSymbol(null);
			if (sn != null) {
				symbols.add(sn);
				// make sure we have enough by repeating the last symbol type
				while ((i + 1) > symbols.size()) {
					symbols.add(s.cloneSymbol(null));
				}
				return symbols.lastElement();
			} else {
				// Falls back to the no-argument constructor when cloning gives null. Returns null
				// if that fails, and any copies already appended stay in the list.
				try {
					// try reflect
					while ((i + 1) > symbols.size()) {
						symbols.add(s.getClass().newInstance());
					}
					return symbols.lastElement();
				} catch (Exception e) {
					return null;
				}
			}
		} else {
			return symbols.elementAt(i);
		}
	}

	/**
	 * Splits the supplied data.
	 * 
	 * @param d
	 *            double[][] or double[] data
	 */
	public void setData(Object d) {
		// A one-element outer array is unwrapped so its row is split across children. Example:
		// {{1,2,3}} gives three children with 1.0, 2.0 and 3.0.
		if (d != null) {
			if (d.getClass().isArray()) {
				int l1 = Array.getLength(d);
				if (l1 == 1) {
					Object o2 = Array.get(d, 0);
					if (o2.getClass().isArray()) {
						d = o2;
					}
				}
			}
		}

		// data is replaced before the type check, so unknown input leaves it empty, not null, and
		// later draws show nothing.
		data = new Vector<Object>();
		if (d instanceof double[][]) {
			double[][] obj2D = (double[][]) d;
			for (int i = 0; i < obj2D.length; i++) {
				data.addElement(obj2D[i]);
			}
		} else if (d instanceof double[]) {
			double[] obj1D = (double[]) d;
			for (int i = 0; i < obj1D.length; i++) {
				data.addElement(obj1D[i]);
			}
		} else {
			System.out.println("Unknown Object for setData in CompositeSymbol");
			return;
		}

		// pass data off to our children
		for (int i = 0; i < data.size(); i++) {
			Symbol s = symbolAt(i);
			if (s instanceof AbstractSymbol) {
				((AbstractSymbol) s).setData(data.elementAt(i));
			}
		}
	}

	/**
	 * if the level 2 symbol for the composite is diffuse, then this need to
	 * return the total height of the symbol if all the depths are going in the
	 * same direction otherwise, keep this the same as if level 2 is not diffuse
	 */
	public double getCompositeAxisExtent() {
		// Stacked children, whose rotation matches this one, add their extents; side-by-side
		// children take the largest. Example: extents 3, 5, 2 give 10 stacked or 5 side by side. A
		// child that is not an AbstractSymbol repeats the previous value. Requires setData first.
		double dataMax = 0; // maximum in the data
		boolean stacked = symbolAt(0).getRotation() == getRotation();
        double tally = 0;
		// the sum (stacked) or max (side-by-side) of all series
		double dataVal = 0;
		for (int i = 0; i < data.size(); i++) {
			Symbol s = symbolAt(i);
			if (s instanceof AbstractSymbol) {
				dataVal = ((AbstractSymbol) s).getCompositeAxisExtent();
			}
			if (stacked) {
				tally += dataVal;
				dataMax = tally;
			} else {
				if (dataVal > dataMax) {
					dataMax = dataVal;
				}
			}
		}
		return dataMax;
	}
	
	


	public void setColorTable(ColourTable ctt) {
		ct = ctt;
	}

	public void setCompositeScaling(double scaling) {
		setSymbolScaling(scaling);
	}
	
	/**
	 * Scaling recurses into nested composites. Every other child must be an AbstractSymbol or the
	 * cast throws.
	 */
	public void setSymbolScaling(double theScale){
		setScaling(theScale);
		Enumeration en = symbols.elements();
		while (en.hasMoreElements()) {
			Symbol s = (Symbol) en.nextElement();
			if (s instanceof CompositeSymbol) {
				((CompositeSymbol) s).setSymbolScaling(theScale);
			} else {
				((AbstractSymbol) s).setScaling(theScale);
			}
		}
	}
	
	public boolean isDiffuse() {
		return false;//composites are never diffuse
	}
	
	public boolean isTopLevelComposite() {
		return topLevelComposite;
	}

	/**
	 * Only a top-level composite gets the SOUTH or WEST start offset and draws its axis.
	 */
	public void setTopLevelComposite(boolean topLevelComposite) {
		this.topLevelComposite = topLevelComposite;
	}

};
