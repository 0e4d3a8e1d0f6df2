package im.civo.client.ui;

/**
 * Count and paging state; implementations define each value's meaning.
 */
public interface CountProvider {
    
    int getRequiredCount();
    
    int getCurrentCount();
    
    int getTotalCount();
    
    int getPageIndex();
    
    boolean isEnabled();
	
}
