package com.velbenia.android.tabletree.android;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velbenia.android.inflater.XmlLayoutInflater;
import com.velbenia.android.tabletree.common.ColumnDeclaration;
import com.velbenia.android.tabletree.common.IdMapper;
import com.velbenia.android.tabletree.common.LayoutDeclaration;
import com.velbenia.android.tabletree.common.TableTreeConstants;
import com.velbenia.android.util.LGen;
import com.velbenia.screens.R;
import com.velbenia.util.SimpleSerializer;

import java.io.IOException;
import java.util.Vector;

/**
 * This class allows a table to be built using an imperative (non
 * inflation/markup) way.  It provides additional power not available
 * when doing so in an inflation based way by allowing you to manipulate
 * any given cell in the table once it has been created.</p>
 *
 */
public class Tabulator implements View.OnClickListener {
	private static final int TAP_HILITE_INTERVAL_MILLIS = 125;
	
	private static class PassThruIdMapper implements IdMapper {
		@Override
		public int mapToAndroidId(int id) {return id;}		
	}
	
	private static final IdMapper DEFAULT_IDM = new PassThruIdMapper();
	
	/**
	 * idm is only assigned here, so ids pass through unchanged throughout this class.
	 */
	private IdMapper idm = DEFAULT_IDM;	
	
	private ViewGroup table;
	private LayoutInfo rowLayout;

	private XmlLayoutInflater ecInflater = null;
	private LayoutInflater androidInflater = null;
	private boolean hiliteRowBackgroundColorSet = false;
	private int hiliteRowBackgroundColor = 0;
	private boolean hasUseRemainingSpace, hasUseGivenShare, hasProportional, hasFitWidest;
	private Vector<ColumnInfo> cols = new Vector<ColumnInfo>(100);
	private Vector<Row> rows = new Vector<Row>(100);
	
	private Row currentRow;
	private int currentColumnIndex;
	private Cell currentCell;
	protected Context appContext;
	private DisplayMetrics dispMets;
	
	private ClickListenerIf clickListener = null;
	private Handler clickHandler = null;
	
	public Tabulator(Context appContext) {
		this.appContext = appContext;
		dispMets = new DisplayMetrics();
		((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay().getMetrics(dispMets);
		ecInflater = new XmlLayoutInflater(appContext);
		androidInflater =
				(LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Get screen metrics that the tabulator is interested in
	 * 
	 * @return the display metrics of the default display
	 */
	public DisplayMetrics getDisplayMetrics() {
		return dispMets;
	}
	
	/**
	 * Set callback for User Interface click events in table.
	 * 
	 * The callback passed in must be called back in the same thread context
	 * as the table UI was created in. If this can't be guaranteed, use the
	 * other setClickListener instead. </p>
	 * 
	 * Only one listener of one or the other type (this one and the  
	 * other one, which passes in a handler as well), may be active
	 * at any one time. Using this method disables the callbacks
	 * provided for in the other method, if it is currently active.
	 * 
	 * @param clickListener Something which implements ClickListenerIf,
	 * which knows how to deal with a click callback from this Tabulator.
	 */
	public void setClickListener(ClickListenerIf clickListener) {
		this.clickListener = clickListener;
		clickHandler = null;
	}
	
	/**
	 * Set callback for User Interface events in table.
	 * 
	 * The callback passed in will be posted to the passed in handler;
	 * typically this handler will belong to a different thread then the one
	 * which calls the Tabulator (e.g. An Activity UI thread as a convenience
	 * - The thread belonging to the Activity which instantiated the Tabulator
	 * and called startTable() and friends on it).<p/>
	 * 
	 * Only one listener of one or the other type (this one and the  
	 * other one, which doesn't takes in a handler as well), may be active
	 * at any one time. Using this method disables the callbacks
	 * provided for in the other method, if it is currently active.
	 * 
	 * @param clickHandler A Handler belonging to the thread calling
	 * startTable() et. al. on this Tabulator, unless the callbacks
	 * aren't safe to be in a different thread then the one which calls
	 * startTable() and friends.
	 * @param clickListener Something which implements ClickListenerIf,
	 * which knows how to deal with a click callback from this Tabulator.
	 */
	public void setClickListener(Handler clickHandler, ClickListenerIf clickListener) {
		this.clickListener = clickListener;
		this.clickHandler = clickHandler;
	}

	/**
	 * This needs to be called before any other method on the Tabulator can
	 * be called. The 'parent' widget here is the parent table being
	 * populated.
	 * 
	 * @param parentTable 
	 * @param rowLayout
	 * @param hiliteRowBackgroundAttrStr Something like "?android:attr/activatedBackgroundIndicator", 
	 * which will be turned into a color, for use in highlighting a row,
	 * when a tap is performed on it. If this parameter is null then row highlighting will
	 * NOT be performed. 
	 * @param estimatedRowCount
	 */
	public void startTable(ViewGroup parentTable, LayoutInfo rowLayout, 
			String hiliteRowBackgroundAttrStr, int estimatedRowCount) {
		this.table = parentTable;
		this.rowLayout = rowLayout;
		if(hiliteRowBackgroundAttrStr != null) {
			hiliteRowBackgroundColorSet = true;
			hiliteRowBackgroundColor =
				LGen.convertAndroidAttrToColor(appContext, hiliteRowBackgroundAttrStr);
		} else {
			hiliteRowBackgroundColorSet = false;
		}
		cols.clear();
		hasUseRemainingSpace = false;
		hasUseGivenShare = false;
		hasProportional = false;
		hasFitWidest = false;
		rows.clear();
		// This only reserves space; the table may still grow past estimatedRowCount.
		rows.ensureCapacity(estimatedRowCount);
		currentRow = null;
	}
	
	/**
	 * These need to be called once for each column in the table after call startTable and before start row.
	 * @param col
	 */
	public void declareColumn(ColumnInfo col) {
		// The column is added before the checks, so after one of these Errors the rejected column
		// stays declared. USE_REMAINING_SPACE may only sit beside ABSOLUTE and FIT_WIDEST columns.
		// Its width starts afresh, so a column declared again for a new table holds none of the
		// earlier table's width.
		cols.add(col);
		col.init();
		switch(col.getMode()) {
		case USE_REMAINING_SPACE:
			if(hasUseRemainingSpace) {
				throw new Error("No more than one column in a table can use WidthMode.USE_REMAINING_SPACE");
			} else {
				hasUseRemainingSpace = true;
			}
			break;
		case FIT_WIDEST:
			hasFitWidest = true;
			break;
		case PROPORTIONAL:
			hasProportional = true;
			break;
		case USE_GIVEN_SHARE:
			hasUseGivenShare = true;
			break;
		}
		
		if(hasProportional && hasUseGivenShare) {
			throw new Error(
				"Tabulator doesn't support the use of both WidthMode.PROPORTIONAL"+
				" and WidthMode.USE_GIVEN_SHARE in the same table");
		}
		if(hasUseRemainingSpace && (hasProportional || hasUseGivenShare)) {
			throw new Error(
					"WidthMode.USE_REMAINING_SPACE can not be combined with WidthMode.PROPORTIONAL"+
					" or WidthMode.USE_GIVEN_SHARE");
		}
	}
	
	/**
	 * This needs to be called to start a row. After this call, startCell
	 * should be called for each column that is declared.
	 * 
	 * @param rowId
	 */
	public void startRow(int rowId) {
		// A short row is only caught here or in finishTable, never while its cells are being
		// added.
		if(currentRow != null) {
			if(currentRow.cells.size() != cols.size()) {
				throw new Error("The preceding row has a different number of columns to the declared number of columns");
			}
		}
		// With a default LayoutInfo, the row view is attached to the table before the divider, so
		// each divider follows its row.
		currentRow = new Row(rowId, (ViewGroup)rowLayout.makeNewView(ecInflater, androidInflater, table, idm), cols.size());
		rows.add(currentRow);
		table.addView(new DividerView(table.getContext()));
		currentColumnIndex = 0;
	}

	/**
	 * Must be called after startRow, once for each declared column.
	 * 
	 * @param cellId
	 */
	public void startCell(int cellId) {
		// Calling this more times than there are declared columns makes cols.get throw.
		currentCell = currentRow.addCell(cols.get(currentColumnIndex++), cellId);
	}
	

	/**
	 * Causes the text contents of one of the views in the cell to be set. There must
	 * be either a single text view in the cell's view, if a html id or tag id was not
	 * specified in the column declaration, or the contents of the id/tag was used by
	 * the Inflater to label layout controls, and this method is being called the nth
	 * time after calling startCell after startRow on the Tabulator and the text view
	 * to be set is the nth text view that had an id or tag associated with it.
	 * 
	 * @param str
	 */
	public void addCellText(String str) {
		currentCell.addText(str);
	}
	
	public void insertReadyMadeRow(int rowLayoutId) {
		this.insertReadyMadeRow(View.inflate(appContext, rowLayoutId, null));
	}
	
	public void insertReadyMadeRow(View row) {
		// A ready-made row gets no divider, is not in rows, and is neither sized nor checked by
		// finishTable.
		table.addView(row);
	}
	
	/**
	 * This needs to be called after the cell contents for the final row have been specified.
	 */
	public void finishTable() {
		if(currentRow != null) {
			if(currentRow.cells.size() != cols.size()) {
				throw new Error("The preceding row has a different number of columns to the declared number of columns");
			}
		}
		if(hasFitWidest || hasProportional) {
			for(Row r : rows) {
				for(Cell c : r.cells) {
					ColumnInfo ci = c.ci;
					switch(ci.getMode()) {
					case PROPORTIONAL:
						// PROPORTIONAL columns add up the natural widths of their cells over all
						// rows, while FIT_WIDEST columns keep only the largest. Both start from
						// the 0 set by init().
						ci.displayWidth += c.measureWidth();
						break;
					case FIT_WIDEST:
						int w = c.measureWidth();
						// An absolute width of 0 means FIT_WIDEST has no upper limit.
						if((ci.getAbsoluteWidth() != 0) && (w > ci.getAbsoluteWidth())) {
							w = ci.getAbsoluteWidth();
						}
						if(w > ci.displayWidth) {
							ci.displayWidth = w;
						}
						break;
					}
				}
			}
		}
		// The width shared out is the full display width captured in the constructor, not the
		// table's own width. Fixed-width columns are taken off it first.
		int width = dispMets.widthPixels;
		int totalProportional = 0;
		double totalUseGivenShare = 0;
		for(ColumnInfo ci : cols) {
			switch(ci.getMode()) {
			case ABSOLUTE:
				width -= ci.displayWidth;
				break;
			case FIT_WIDEST:
				if((ci.getAbsoluteWidth() != 0)
						&& (ci.displayWidth > ci.getAbsoluteWidth())) {
					ci.displayWidth = ci.getAbsoluteWidth();
				}
				width -= ci.displayWidth;
				break;
			case PROPORTIONAL:
				totalProportional += ci.displayWidth;
				break;
			case USE_GIVEN_SHARE:
				totalUseGivenShare += ci.getShareOfWidth();
				break;
			}
		}

		if(hasUseGivenShare || hasProportional) {
			int widthAllocated = 0;
			for(ColumnInfo ci : cols) {
				switch(ci.getMode()) {
				case PROPORTIONAL:
					double shareOfWidth = ((double)ci.displayWidth) / ((double)totalProportional);
					// Each PROPORTIONAL column gets the leftover width in proportion to its summed
					// natural width. For example, 400 px left and sums of 300 and 100 give 300 and
					// 100. If every sum is 0, 0.0/0.0 is NaN, Math.round gives 0, and the
					// correction loop below hands out all the pixels.
					widthAllocated += (ci.displayWidth = (int)Math.round(width * shareOfWidth));
					break;
				case USE_GIVEN_SHARE:
					shareOfWidth =
						((double) ci.getShareOfWidth()) / totalUseGivenShare;
					// Shares are normalised by their total, so they need not add up to 1. For
					// example, 400 px and three shares of 1 give 133 each, which is 399 in all,
					// and the loop below adds the missing pixel.
					widthAllocated += (ci.displayWidth = (int)Math.round(width * shareOfWidth));
					break;
				}
			}

			// Correct rounding errors one pixel at a time on the widest/narrowest tweakable column
			if(widthAllocated > width) {
				while(widthAllocated != width) {
					ColumnInfo fattest = null;
					for(ColumnInfo ci : cols) {
						if(ci.getMode().isTweakable()) {
							if(fattest == null) {
								fattest = ci;
							} else {
								if(ci.displayWidth > fattest.displayWidth) {
									fattest = ci;
								}
							}
						}
					}
					fattest.displayWidth--;
					widthAllocated--;
				}
			} else {
				while(widthAllocated != width) {
					ColumnInfo thinnest = null;
					for(ColumnInfo ci : cols) {
						if(ci.getMode().isTweakable()) {
							if(thinnest == null) {
								thinnest = ci;
							} else {
								if(ci.displayWidth < thinnest.displayWidth) {
									thinnest = ci;
								}
							}
						}
					}
					thinnest.displayWidth++;
					widthAllocated++;
				}
			}
		}
		for(Row r : rows) {
			for(Cell c : r.cells) {
				ColumnInfo ci = c.ci;
				ViewGroup.LayoutParams lps = LGen.generateLayoutParamsForParentView(r.rv);
				lps.width = ci.displayWidth;
				lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				LGen.setLayoutParamsWeightAndGravity(lps, ci.getWeight(), ci.getGravity());
				c.cv.setLayoutParams(lps);
			}
		}
	}
	
	public static class ColumnInfo extends ColumnDeclaration implements LayoutDeclaration.Deserializer {
		public ColumnInfo(SimpleSerializer ss) throws IOException {
			deserialize(ss, this);
			init();
		}

		@Override
		public LayoutDeclaration deserialize(SimpleSerializer ss) throws IOException {
			return new LayoutInfo(ss);
		}		
		
		/**
		 * This is set by init(), in the constructor and again when the column is declared, and is
		 * changed by finishTable.
		 */
		private int displayWidth = 0;
		
		private void init() {
			switch(mode) {
			case ABSOLUTE:
				displayWidth = absoluteWidth;
				break;
			case USE_REMAINING_SPACE:
				// finishTable gives this column MATCH_PARENT, so the row layout, with the column's
				// weight, decides how much space it gets.
				displayWidth = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			default:
				displayWidth = 0;
			}	
		}
	}
	
	/**
	 * A layout declaration which can create its view from layout XML, a layout
	 * resource name, or an existing view id within the parent.
	 */
	public static class LayoutInfo extends LayoutDeclaration {
		public LayoutInfo() {super();}
		public LayoutInfo(SimpleSerializer ss) throws IOException {deserialize(ss);}
		
		public View makeNewView(
				XmlLayoutInflater ecInflater, LayoutInflater androidInflater,
				ViewGroup parentView,
				IdMapper idm) {
			return makeNewView(ecInflater, androidInflater, parentView, idm, true);
		}
		
		public View makeNewView(
				XmlLayoutInflater ecInflater, LayoutInflater androidInflater,
				ViewGroup parentView,
				IdMapper idm, boolean attachToParent) {
			View view;
			if(layoutXml != null) {
				view = ecInflater.inflate(layoutXml, parentView, attachToParent);
			} else if(layoutResourceName != null) {
		        // The inflater is told not to attach, so it returns the inflated view rather than
		        // the parent. The view is then added by hand when asked.
		        view = androidInflater.inflate(LGen.getRLayoutIntByName(layoutResourceName), parentView, false);
		        if(attachToParent) {
		        	parentView.addView(view);
		        }
			} else if(layoutId != TableTreeConstants.NOT_A_VIEW_ID) {
				// An existing view is only looked up, never attached, so attachToParent has no
				// effect here. If no layout source is given, the result is null.
				view = parentView.findViewById(idm.mapToAndroidId(layoutId));
			} else {
				view = null;					
			}
			return view;
		}
	}
	
	private class Cell {
		ColumnInfo ci = null;
		View cv = null;
		View[] sv = new View[TableTreeConstants.STYLE_COUNT];
		TextView[][] tv = new TextView[TableTreeConstants.STYLE_COUNT][];
		String[] texts = null;
		int id = 0;
		int inUseStyleCount = 0;		
		int textViewCount = 0;
		int nextTextViewIndexForSettingData = 0;
		
		Cell(ViewGroup rv, ColumnInfo ci, int id) {
			this.ci = ci;
			this.id = id;

			this.inUseStyleCount = ci.getInUseStyleCount();
			boolean usesXmlLayouts = ci.isUsingXmlLayouts();
			String[] textViewTags = ci.getTextViewTags();
			if(usesXmlLayouts) {
				if(this.inUseStyleCount == 1) {
					this.cv = rv;
				} else {
					// With several XML styles, they share one FrameLayout so that setStyle can
					// show one and hide the other.
					this.cv = new FrameLayout(rv.getContext());
					this.cv.setLayoutParams(LGen.generateLayoutParamsForParentView(rv));
					rv.addView(this.cv);
				}
			} else {
				this.cv = rv;
			}

			for(int sIndex = 0; sIndex < TableTreeConstants.STYLE_COUNT; sIndex++) {
				LayoutInfo li = (LayoutInfo)ci.getLayout(sIndex);

				if(li != null) {
					sv[sIndex] = li.makeNewView(ecInflater, androidInflater, (ViewGroup)cv, idm, true);
					
					// Text views found by tag use the same tags for both styles, while ids are
					// given per style. The texts array is sized from the first style that has a
					// layout.
					textViewCount = ci.getTextViewTagCount();
					if(textViewCount > 0) {
						tv[sIndex] = new TextView[textViewCount];
						if(texts == null) {
							texts = new String[textViewCount];
						}
						for(int tvIndex = 0; tvIndex < textViewCount; tvIndex++) {
							tv[sIndex][tvIndex] = 
								(TextView)sv[sIndex].findViewWithTag(textViewTags[tvIndex]);
							float sf = ci.getTextSizeScaleFactors()[tvIndex];
							// A scale factor of 0 leaves the text size as inflated.
							if(sf != 0) {
								LGen.scaleTextSize(tv[sIndex][tvIndex], sf);
							}
						}
					} else {
						textViewCount = ci.getTextViewIdCount(sIndex);
						if(textViewCount > 0) {
							tv[sIndex] = new TextView[textViewCount];
							if(texts == null) {
								texts = new String[textViewCount];
							}
							int[] tvIds = ci.getTextViewIds(sIndex);
							for(int tvIndex = 0; tvIndex < textViewCount; tvIndex++) {
								tv[sIndex][tvIndex] = (TextView)sv[sIndex].findViewById(idm.mapToAndroidId(tvIds[tvIndex]));
								float sf = ci.getTextSizeScaleFactors()[tvIndex];
								if(sf != 0) {
									LGen.scaleTextSize(tv[sIndex][tvIndex], sf);
								}
							}
						} else {
							textViewCount = 1;
							tv[sIndex] = new TextView[1];
							if(texts == null) {
								texts = new String[1];
							}
							// With no tags or ids, the style's view must itself be a TextView.
							tv[sIndex][0] = (TextView)sv[sIndex];
							float sf = ci.getTextSizeScaleFactors()[0];
							if(sf != 0) {
								LGen.scaleTextSize(tv[sIndex][0], sf);
							}
						}												
					}
				} else {
					sv[sIndex] = null;
					tv[sIndex] = null;
				}
			}
			
			// With a single style, the style view itself becomes the cell view, so width, click
			// tag and listener go on it rather than on the row.
			if(this.inUseStyleCount == 1) {
				for(View v : this.sv) {
					if(v != null) {
						this.cv = v;
						break;
					}
				}
			} else {
				if(!usesXmlLayouts) {
					this.cv =
						(ViewGroup)this.sv[0].getParent();
				}
			}
			// Only cells with a non-zero id are clickable and report clicks.
			if(id != 0) {
				this.cv.setTag(R.id.associated_table_tree_data, new ClickData(this));
				this.cv.setOnClickListener(Tabulator.this);
			}
			setStyle(TableTreeConstants.NORMAL_STYLE);
		}
		
		void addText(String cellData) {
			for(int sIndex = 0; sIndex < TableTreeConstants.STYLE_COUNT; sIndex++) {
				if(tv[sIndex] != null) {
					// The same text goes into the nth text view of every style, so switching style
					// keeps the content. Calling this more times than there are text views
					// overflows the arrays.
					tv[sIndex][nextTextViewIndexForSettingData].setText(cellData);
				}
			}
			texts[nextTextViewIndexForSettingData] = cellData;
			nextTextViewIndexForSettingData++;
		}
		
		void setStyle(int style) {
			// Switching only happens when the column has more than one style and the requested one
			// exists.
			if((inUseStyleCount > 1) && (sv[style] != null)) {
				LGen.setVisibleView((ViewGroup)cv, sv[style]);
			}
		}
		
		final int UNCONSTRAINED_MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int measureWidth() {
			// UNSPECIFIED in both directions yields the cell's natural size, with no limit from
			// the parent.
			cv.measure(UNCONSTRAINED_MEASURE_SPEC, UNCONSTRAINED_MEASURE_SPEC);
			return cv.getMeasuredWidth();
		}
	}
	
	private class Row {
		ViewGroup rv = null;
		Vector<Cell> cells = null;
		int id = 0;
		Row(int id, ViewGroup rv, int estimatedColumnCount) {
			this.id = id;
			this.rv = rv;
			cells = new Vector<Cell>(estimatedColumnCount);
			if(id != 0) {
				rv.setTag(R.id.associated_table_tree_data, new ClickData(this));
				rv.setOnClickListener(Tabulator.this);
			}
		}

		public Cell addCell(ColumnInfo ci, int cellId) {
			Cell c = new Cell(rv, ci, cellId);
			cells.add(c);
			return c;
		}
		
		@SuppressWarnings("deprecation")
		void setStyle(int style) {
			// HILITE_STYLE paints the highlight colour, and any other style clears the background.
			// Nothing changes unless startTable was given an attribute string.
			if(hiliteRowBackgroundColorSet) {
				switch(style) {
				case TableTreeConstants.HILITE_STYLE:
					rv.setBackgroundColor(hiliteRowBackgroundColor);
					break;
				case TableTreeConstants.NORMAL_STYLE:
				default:
					rv.setBackgroundDrawable(null);
					break;
				}				
			}
			for(Cell c : cells) {
				c.setStyle(style);
			}
		}
	}
	/**
	 * Provides a small grey line between rows in the table controlled by Tabulator. 
	 */
	private static class DividerView extends View {
		public DividerView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init();
	    }

		public DividerView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        init();
	    }

		public DividerView(Context context) {
	        super(context);
	        init();
	    }
		
		@SuppressWarnings("deprecation")
		private void init() {
            // Full width and exactly one pixel high, whatever the screen density.
            ViewGroup.LayoutParams lps =
            	new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.FILL_PARENT, 1/*This is meant to be a pixel value*/);
            setLayoutParams(lps);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(0xFF444444);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if(clickListener != null) {
			// The Clicker is posted, not run, so highlighting and delivery happen after the
			// current click dispatch. getHandler() is null while the view is not attached to a
			// window.
			v.getHandler().post(new Clicker(v));
		}		
	}
	
	/**
	 * Provides an asynchronous (typically) callback for Tabulator.ClickListenerIf specific
	 * to the view which has been pressed. 
	 */
	private class Clicker implements Runnable {
		View v;
		Clicker(View v) {
			this.v = v;
		}
		@Override
		public void run() {
			ClickData cd = (ClickData)v.getTag(R.id.associated_table_tree_data);
			if(cd != null) {
				/* Hilite it and set up asynchronous unhiliting to occur */
				cd.setStyle(TableTreeConstants.HILITE_STYLE);
				// The highlight is cleared TAP_HILITE_INTERVAL_MILLIS later, whether or not the
				// listener has returned by then.
				v.getHandler().postDelayed(new UnHiliter(cd), TAP_HILITE_INTERVAL_MILLIS);

				if(clickHandler != null) {
					/* Post delivery to thread the Handler represents */
					clickHandler.post(new CallerClickDeliverer(cd));
				} else if(clickListener != null) {
					/* Callback delivered directly in the current thread */
					clickListener.onTabulatorClick(cd);
				}
			}
		}
	}
	private class CallerClickDeliverer implements Runnable {
		ClickData cd;
		CallerClickDeliverer(ClickData cd) {
			this.cd = cd;
		}
		
		@Override
		public void run() {
			// This reads clickListener when it runs, so a listener set after the click was posted
			// is the one called.
			clickListener.onTabulatorClick(cd);
		}
	}
	private static class UnHiliter implements Runnable {
		ClickData cd;
		UnHiliter(ClickData cd) {
			this.cd = cd;
		}
		@Override
		public void run() {
			cd.setStyle(TableTreeConstants.NORMAL_STYLE);
		}
	}
	

	/** 
	 * The ClickListenerIf registered with Tabulator.setClickListener will be
	 * sent an instance of this class by the Tabulator upon detecting a tap (click)
	 * on a row or cell with a non-zero id. This will only happen if a ClickListenerIf
	 * has been set via a call to one of the 'setClickListener' methods of the
	 * Tabulator object.</p>
	 */
	public static class ClickData {
		public final int TABULATOR_ROW_CLICKED = 1;
		public final int TABULATOR_CELL_CLICKED = 2;
		
		private ClickData(Cell c) {
			this.c = c;
		}
		
		private ClickData(Row r) {
			this.c = null;
			this.r = r;
		}
		
		private Cell c = null;
		private Row r = null;
		
		public int getTypeOfClickable() {
			return (c != null) ? TABULATOR_CELL_CLICKED : TABULATOR_ROW_CLICKED;
		}
		
		public int getId() {
			return (c != null) ? c.id : r.id;
		}
		
		public String getText(int columnIndex, int textIndex) {
			// For a row click, columnIndex picks the cell. For a cell click it is ignored and the
			// clicked cell's texts are used.
			return ((r!=null)?r.cells.get(columnIndex):c).texts[textIndex];
		}
		
		private void setStyle(int style) {
			if(c != null) {
				c.setStyle(style);
			} else if(r != null) {
				r.setStyle(style);
			}
		}
	}
	
	/**
	 * Instances of this interface receive clicks on rows and cells of the table.
	 */
	public static interface ClickListenerIf {
		void onTabulatorClick(ClickData cd);
	}
}
