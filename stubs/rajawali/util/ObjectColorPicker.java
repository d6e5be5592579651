// Stand-in for the old Rajawali 3D engine's object picker: only the type that render() takes.
package rajawali.util;

public class ObjectColorPicker {
	/**
	 * Holds nothing here, unlike Rajawali's, which carries the picker's state.
	 */
	public static class ColorPickerInfo {
	}
}
