package im.civo.client.ui;

/**
 * A view frame: left, top, right and bottom, and whether it is to be applied.
 */
public interface FrameProvider {
    
    int getFrameLeft();
    
    int getFrameTop();
    
    int getFrameRight();
    
    int getFrameBottom();
    
    boolean isEnabled();
	
}
