package com.torneno.content.util;

import com.google.common.annotations.GwtCompatible;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size conversion logic, kept GWT compatible so it can be shared with the GWT client.
 */
@GwtCompatible
public class SizeConversionUtils {
	
	/**
	 * <div>The <tt>ContentSize</tt> class represents the absolute file size to be
	 * displayed in a desired unit (KB, MB, or GB).  It contains the actual numerical
	 * value of the filesize in the proper units, the associated units string, and the number
	 * of fractional digits to be displayed when the value is formatted (i.e., 10 KB or 50.3 MB).</div>
	 * <hr>
	 *
	 */
	public static class ContentSize {
		
		/**
		 * The key is also the resource bundle key for the localized unit label.
		 */
		public static enum Unit {
			KB("KB"),
			MB("MB"),
			GB("GB");
			
			private final String key;
			
			Unit(String key) {
				this.key = key;
			}
			
			public String getKey() {
				return key;
			}
		}
		/**
		 * Converted size value
		 */
		private BigDecimal value;
		
		/**
		 * Unit KB, MB, or GB
		 */
		private Unit units;
		
		/**
		 * Number of fractional digits to display in the UI,
		 * (i.e. no decimal places for KB, 1 decimal place for MB and GB)
		 */
		private int fractionalDigits;
		
		public ContentSize(BigDecimal value, Unit units, int fractionalDigits) {
			this.value = value;
			this.units = units;
			this.fractionalDigits = fractionalDigits;
		}

		public BigDecimal getValue() {
			return value;
		}

		public void setValue(BigDecimal value) {
			this.value = value;
		}

		public Unit getUnits() {
			return units;
		}

		public void setUnits(Unit units) {
			this.units = units;
		}

		public int getFractionalDigits() {
			return fractionalDigits;
		}

		public void setFractionalDigits(int fractionalDigits) {
			this.fractionalDigits = fractionalDigits;
		}
	}
	
	/**
	 * Up to 999 KB is shown in KB; up to 999900 KB in MB, which displays at most 999.9 MB; larger
	 * sizes in GB.
	 */
	private static final int KB_UPPER_LIMIT = 999; 
	private static final int MB_UPPER_LIMIT = 999900;
	private static final BigDecimal MB_DIVISOR = new BigDecimal(1000);
	private static final BigDecimal GB_DIVISOR = new BigDecimal(1000000);
	
	/**
	 * Convert the value to the requested units
	 * 
	 * @param kiloBytes Size in KB
	 * @param desiredUnits Target units
	 * @return formatted values and units
	 */
	public static ContentSize formatKiloBytes(double kiloBytes, ContentSize.Unit desiredUnits) {
		// Negative sizes are rejected, but the check is skipped for NaN.
		if (kiloBytes < 0) throw new IllegalArgumentException("kiloBytes = " + kiloBytes + " < 0");
		// Rounds up to a whole KB first, e.g. 0.2 becomes 1 KB, so a non-empty size never shows as
		// 0.
		BigDecimal size = new BigDecimal((long)Math.ceil(kiloBytes));
		int fractionalDigits = 0;
		switch(desiredUnits) {
			case MB:
				// Scale 1 plus rounding up gives one decimal, e.g. 1001 KB becomes 1.1 MB, never
				// rounded down.
				size = size.setScale(1,RoundingMode.CEILING).divide(MB_DIVISOR, RoundingMode.CEILING);
				fractionalDigits = 1;
				break;
			case GB:
				size = size.setScale(1,RoundingMode.CEILING).divide(GB_DIVISOR, RoundingMode.CEILING);
				fractionalDigits = 1;
		}
		return new ContentSize(size, desiredUnits, fractionalDigits);
	}
	
	/**
	 * @return Appropriate unit and float value for a given size in KB
	 */
	public static ContentSize formatKiloBytes(double kiloBytes) {
		if (kiloBytes <= KB_UPPER_LIMIT) {
			return formatKiloBytes(kiloBytes, ContentSize.Unit.KB);
		} else if (kiloBytes <= MB_UPPER_LIMIT) {
			return formatKiloBytes(kiloBytes, ContentSize.Unit.MB);
		} else {
			return formatKiloBytes(kiloBytes, ContentSize.Unit.GB);
		}
	}
	
}
