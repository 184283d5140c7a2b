package androidx.recyclerview;

/* 
 * 资源 id
 */
public final class R {

	private R() {
	}

	public static final class attr {

		public static final int fastScrollEnabled = 2130969057;

		public static final int fastScrollHorizontalThumbDrawable = 2130969058;

		public static final int fastScrollHorizontalTrackDrawable = 2130969059;

		public static final int fastScrollVerticalThumbDrawable = 2130969060;

		public static final int fastScrollVerticalTrackDrawable = 2130969061;

		public static final int layoutManager = 2130969206;

		public static final int recyclerViewStyle = 2130969482;

		public static final int reverseLayout = 2130969489;

		public static final int spanCount = 2130969552;

		public static final int stackFromEnd = 2130969563;

		private attr() {
		}

	}

	public static final class dimen {

		public static final int fastscroll_default_thickness = 2131165451;

		public static final int fastscroll_margin = 2131165452;

		public static final int fastscroll_minimum_range = 2131165453;

		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165503;

		public static final int item_touch_helper_swipe_escape_max_velocity = 2131165504;

		public static final int item_touch_helper_swipe_escape_velocity = 2131165505;

		private dimen() {
		}

	}

	public static final class id {

		public static final int item_touch_helper_previous_elevation = 2131362355;

		private id() {
		}

	}

	public static final class styleable {

		/**
		 * Attributes that can be used with a RecyclerView.
		 */
		public static final int[] RecyclerView = {
				0x010100c4, 0x010100eb, 0x010100f1, 0x7f0401e1,
				0x7f0401e2, 0x7f0401e3, 0x7f0401e4, 0x7f0401e5,
				0x7f040276, 0x7f040391, 0x7f0403d0, 0x7f0403db};

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link androidx.recyclerview.R.attr#clipToPadding}
		 * attribute's value can be found in the {@link #RecyclerView}
		 * array.
		 */
		public static final int RecyclerView_android_clipToPadding = 1;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link androidx.recyclerview.R.attr#descendantFocusability} attribute's value
		 * can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_android_descendantFocusability = 2;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link androidx.recyclerview.R.attr#orientation} attribute's value can be
		 * found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_android_orientation = 0;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link attr#fastScrollEnabled}
		 * attribute's value can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_fastScrollEnabled = 3;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link attr#fastScrollHorizontalThumbDrawable}
		 * attribute's value can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link attr#fastScrollHorizontalTrackDrawable}
		 * attribute's value can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link attr#fastScrollVerticalThumbDrawable}
		 * attribute's value can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link attr#fastScrollVerticalTrackDrawable}
		 * attribute's value can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link attr#layoutManager} attribute's
		 * value can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_layoutManager = 8;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link attr#reverseLayout} attribute's
		 * value can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_reverseLayout = 9;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link attr#spanCount} attribute's value
		 * can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_spanCount = 10;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link attr#stackFromEnd} attribute's
		 * value can be found in the {@link #RecyclerView} array.
		 */
		public static final int RecyclerView_stackFromEnd = 11;

		private styleable() {
		}

	}

}
