package com.fentetra.intf;

/**
 * <p>GetResource represents the GetResource activity of the SIMPROC Process.</p>
 */
public interface GetResource extends Activity, ResourceUsage, LocalAttributeManager {

    /**
     * <p>Sets the GetResource activity's properties.</p>
     *
     * @param tagName String containing the tag (alias) by which the Resource will be known within this GetResource only.
     */
    void setGetResourceProperties(String tagName);


    /**
     * <p>Gets the tag (alias) by which the Resource will be known within this GetResource only.</p>
     *
     * @return String containing the tag (alias) by which the Resource will be known within this GetResource only.
     */
    String getTagName();
}
