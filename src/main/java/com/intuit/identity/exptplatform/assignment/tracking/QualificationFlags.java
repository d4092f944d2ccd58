package com.intuit.identity.exptplatform.assignment.tracking;

/**
 * QualificationFlags contain integer values which can be bitwised to encode
 * experiment qualification result for the TrackingData entity.
 */
public class QualificationFlags {

    /**
     * Qualifies for the experiment hence in the traffic.
     */
    public static final int QUALIFIED=1;
    
    /**
     * Not qualified by spectrum
     */
    public static final int SPECTRUM_NOT_QUALIFIED=0x4000;
    
    /**
     * Included in treatment blacklist.
     */
    public static final int TREATMENT_BL=2;
    
    /**
     * Included in treatment whitelist.
     */
    public static final int TREATMENT_WL=4;

    /**
     * Blacklist tagged
     */
    public static final int BL_TAGGED=8;
    
    /**
     * Whitelist tagged
     */
    public static final int WL_TAGGED=16;
    
    /**
     * Spectrum segment qualified
     */
    public static final int SEGMENTATION_RULE_SATISFIED=32;
    
    /**
     * Dependency rule is qualified
     */
    public static final int DEPENDENCY_RULE_SATISFIED=64;
    
    /**
     * Traffic not qualified for the experiment
     */
    public static final int NOT_TRAFFIC_QUALIFIED=128;

    /**
     * Segment rule not qualified
     */
    public static final int SEGMENTATION_RULE_NOT_SATISFIED=512;

    /**
     * Dependency rule not qualified
     */
    public static final int DEPENDENCY_RULE_NOT_SATISFIED=256;
    
    /**
     * Experiment is PA
     */
    public static final int IS_PA=1024;
    
    /**
     * Existing PA 
     */
    public static final int IS_EXISTING_PA=2048;
    
    /**
     * Entity is explicitly whitelisted via API
     */
    public static final int IS_IN_API_WL=0x1000;
    
    /**
     * Entity is explicitly blacklisted via API
     */
    public static final int IS_IN_API_BL=0x2000;
    
    /**
     * Segmentation evaluation error
     */
    public static final int SEG_EVAL_ERROR=0x8000;
    
    /**
     * No qualification flags are set
     */
    public static final int NO_FLAGS=-1;
    
    /**
     * Each test masks one bit, so several flags can be set on one value and checked independently.
     */
    public static boolean isQualified(int qualificationFlag){
        return (qualificationFlag&QUALIFIED)==QUALIFIED;
    }
   
    /**
     * The flag values are powers of two from 1 up to 0x8000, so each one claims its own bit.
     */
    public static boolean isSpectrumNotQualified(int qualificationFlag){
        return (qualificationFlag&SPECTRUM_NOT_QUALIFIED)==SPECTRUM_NOT_QUALIFIED;
    }

    public static boolean isBL(int qualificationFlag){
        return (qualificationFlag&TREATMENT_BL)==TREATMENT_BL;
    }
    
    /**
     * 
     * @param qualificationFlag
     * @return true if whitelisted otherwise false
     */
    public static boolean isWL(int qualificationFlag){
        return (qualificationFlag&TREATMENT_WL)==TREATMENT_WL;
    }
    
    /**
     * 
     * @param qualificationFlag
     * @return true if whitelist tagged otherwise false
     */
    public static boolean hasWLTag(int qualificationFlag){
        return (qualificationFlag&WL_TAGGED)==WL_TAGGED;
    }
    
    /**
     * 
     * @param qualificationFlag
     * @return true if blacklist tagged otherwise false
     */
    public static boolean hasBLTag(int qualificationFlag){
        return (qualificationFlag&BL_TAGGED)==BL_TAGGED;
    }
    
    public static boolean isSegmentationRuleSatisfied(int qualificationFlag){
        // True unless the NOT_SATISFIED bit is set; the SATISFIED bit (32) is not consulted, so a
        // value with neither bit set counts as satisfied.
        return (qualificationFlag&SEGMENTATION_RULE_NOT_SATISFIED)!=SEGMENTATION_RULE_NOT_SATISFIED;  
    }
    
    public static boolean isSegmentationEvalError(int qualificationFlag){
        return (qualificationFlag&SEG_EVAL_ERROR)==SEG_EVAL_ERROR;  
    }

    public static boolean isDependencySatisfied(int qualificationFlag){
        // Like segmentation, this only tests the NOT_SATISFIED bit, so it returns true when no
        // dependency bits are set.
        return (qualificationFlag&DEPENDENCY_RULE_NOT_SATISFIED)!=DEPENDENCY_RULE_NOT_SATISFIED;
    }

    public static boolean isPA(int qualificationFlag){
        // NO_FLAGS is -1, all bits set, so passing it makes every is/has test here return true and
        // both satisfied tests false.
        return (qualificationFlag&IS_PA)==IS_PA;
    }

    public static boolean isExistingPA(int qualificationFlag){
        return (qualificationFlag&IS_EXISTING_PA)==IS_EXISTING_PA;
    }
    
    public static boolean isTrafficNotQualified(int qualificationFlag){
        return (qualificationFlag&NOT_TRAFFIC_QUALIFIED)==NOT_TRAFFIC_QUALIFIED;
    }

    public static boolean isWLByAPI(int qualificationFlag){
        return (qualificationFlag&IS_IN_API_WL)==IS_IN_API_WL;
    }
    
    public static boolean isBLByAPI(int qualificationFlag){
        return (qualificationFlag&IS_IN_API_BL)==IS_IN_API_BL;
    }
}
