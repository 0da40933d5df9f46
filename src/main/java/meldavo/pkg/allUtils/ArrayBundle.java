package meldavo.pkg.allUtils;

/**
 * Values shared between screens.
 */
public class ArrayBundle {
    /** Path of the cover photo last picked on a convert screen. */
    public static String Meta_File_path;
}
