/**
 * Declares no fields or methods, so it has no behavior.
 */
public class QTUtils {
}
