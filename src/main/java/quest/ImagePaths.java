/*
 * Fixed, ordered list of image resource paths that GameCanvas passes to ScreenResources.load along
 * with the text resource.
 */
package quest;

public interface ImagePaths	{
	public static final String[] paths =	{
		"/splash.png", "/menu.png", "/button_exit.png", "/center_nonselected.png",
			 	"/left_nonselected.png", "/right_nonselected.png", "/center_selected.png",
				"/left_selected.png", "/right_selected.png", "/button_ok.png",
				"/button_scroll.png", "/corner-1.png", "/back-1-2.png", "/corner-2.png",
				"/back-2-4.png", "/corner-4.png", "/back-3-4.png", "/corner-3.png",
				"/back-1-3.png", "/bad_answer.png"
	};
}
