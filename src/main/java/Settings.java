/**
 * Holds global on/off switches and numeric levels as static fields. The class does nothing beyond
 * giving these fields their starting values and an empty constructor.
 */
public final class Settings {
	
	public static boolean optionA = false;
	public static boolean optionB = false;
	public static boolean optionC = true;
	public static int levelA = 2;
	
	public static boolean optionD = false;
	public static int levelB = 0;
	public static boolean optionE = true;
	
	public static boolean optionF = false;
	public static boolean optionG = true;
	public static int levelC = 2;
	
	public static boolean optionH = false;
	public static boolean optionI = true;
	public static boolean optionJ = false;
	public static boolean optionK = true;
	
	public static boolean optionL = false;
	
	
	public static boolean optionM = false;
	
	
	public static boolean optionN = false;
	
	
	public static boolean optionO = true;
	public static boolean optionP = true;
	
	
	public Settings() {
	}
	
}
