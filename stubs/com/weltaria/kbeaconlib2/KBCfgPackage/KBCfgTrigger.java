// Stand-in for the beacon maker's library: one trigger of the device, by index. Writing a trigger
// of type KBTriggerType.TriggerNull removes it.
package com.weltaria.kbeaconlib2.KBCfgPackage;

public class KBCfgTrigger extends KBCfgBase {
    private final int mTriggerIndex;
    private Integer mTriggerType;
    private Integer mTriggerAction;     //KBTriggerAction bits
    private Integer mTriggerAdvSlot;    //slot advertised on when the action has Advertisement
    private Integer mTriggerPara;

    public KBCfgTrigger(int triggerIndex, int triggerType) {
        mTriggerIndex = triggerIndex;
        mTriggerType = triggerType;
    }

    public int getTriggerIndex() {
        return mTriggerIndex;
    }

    public Integer getTriggerType() {
        return mTriggerType;
    }

    public void setTriggerType(Integer triggerType) {
        mTriggerType = triggerType;
    }

    public Integer getTriggerAction() {
        return mTriggerAction;
    }

    public void setTriggerAction(Integer triggerAction) {
        mTriggerAction = triggerAction;
    }

    public Integer getTriggerAdvSlot() {
        return mTriggerAdvSlot;
    }

    public void setTriggerAdvSlot(Integer triggerAdvSlot) {
        mTriggerAdvSlot = triggerAdvSlot;
    }

    public Integer getTriggerPara() {
        return mTriggerPara;
    }

    public void setTriggerPara(Integer triggerPara) {
        mTriggerPara = triggerPara;
    }
}
