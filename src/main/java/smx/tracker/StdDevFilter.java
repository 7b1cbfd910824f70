package smx.tracker;

/** This class represents a standard deviation filter.
*/

public class StdDevFilter extends Filter  {
 
/** Compares a filter to a StdDevFilter.
* @param f the filter to be compared.
* @return <code>true</code> if the specified filter is a StdDevFilter.
 */
 public boolean equals(Filter f) {
 		// A null filter is never equal, which avoids the instanceof test on null.
 		if (null == f) return false;
 		// Any two StdDevFilter instances count as equal, because the class holds no state to
 		// compare.
 		return (f instanceof StdDevFilter);
 }
}
