/**
 * Holds one package-private int field, value, starting at minus 37.
 */
public class untitled {

int value = -37;

}
