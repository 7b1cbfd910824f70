/*
 * Averaging filter with no parameters; any non-null AverageFilter, including subclasses, compares
 * equal.
 */
package smx.tracker;

/**
* Averaging filter.
*
* @see Filter
*/
public class AverageFilter extends Filter {

    public boolean equals(Filter rhs) {
        if (null == rhs)
            return false;
        else
            return (rhs instanceof AverageFilter);
    }

}
//AverageFilter
