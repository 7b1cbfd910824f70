package smx.tracker;

/**
 * Base class for target types.
 */
public abstract class TargetType
{
    

}
