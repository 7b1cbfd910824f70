package smx.tracker;

//-----------------------------------------------------------------------

/**
 * Indicates that the tracker is measuring position of a mirror.
 */
public class MirrorTargetType extends TargetType {
}
