/*
 * Callback contract that fills a Buttons panel and then receives each clicked label.
 */
package board;

public interface ButtonsInterface {

	public void buttonPressed(String name);

	public void initializeButtons(Buttons buttons);

}
