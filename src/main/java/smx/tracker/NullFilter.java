/*
 * Filter that equals any NullFilter instance and never null.
 */
package smx.tracker;

/** NullFilter class
  */
public class NullFilter extends Filter {
	public boolean equals(Filter f) {
        if (null == f) return false;
        return (f instanceof NullFilter);
	}
}
