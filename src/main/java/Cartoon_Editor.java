public class Cartoon_Editor {
	
	/* Launches the Editor class by reflection, passing on the
	 * command-line arguments.
	 */
	
	public static void main(String[] args) {
	
		try {
			
			// Invoke Editor main, with any arguments
			

			// Editor is found by name at run time. Any failure, including one inside Editor.main,
			// is printed and exits with status 0.
			final Class editorClass = Class.forName("Editor");
			final Class[] paramTypes = {args.getClass()};
			final Object[] params = {args};
			editorClass.getMethod("main",paramTypes).invoke(null,params);
			
		} catch (final Throwable e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
}
