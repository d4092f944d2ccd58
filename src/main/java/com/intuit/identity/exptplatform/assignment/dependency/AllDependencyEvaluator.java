package com.intuit.identity.exptplatform.assignment.dependency;

import com.intuit.identity.exptplatform.assignment.entities.Treatment;

import java.util.List;
import java.util.Map;

/**
 * Encapsulates a AllDependencyEvaluator
 *
 */
public class AllDependencyEvaluator implements DependencyEvaluator {

	public static final AllDependencyEvaluator exclude_instance = new AllDependencyEvaluator(true);
	public static final AllDependencyEvaluator include_instance = new AllDependencyEvaluator(false);

	private final boolean isExclude;
	
	public static AllDependencyEvaluator getExcludeInstance() { 
		return exclude_instance;
	}
	
	public static AllDependencyEvaluator getIncludeInstance() { 
		return include_instance;
	}
	private AllDependencyEvaluator(boolean isExclude) {
		this.isExclude = isExclude;
	}
	
	/**
	 * A dependency is considered satisfied if and only if the user has a win in all the experiments specified by the dependency
	 */
	@Override
	public boolean evaluateDependency(List<Integer> dependent_expt_ids,
			Map<Integer, Treatment> treatmentByExptId, Map<Integer, Treatment> otherTreatmentByExptId, boolean isListDependentExptNotInCache) {

		boolean evaluateResult = false;

		//First determine whether the dependent experiments specified are valid to begin with
		if (!isListDependentExptNotInCache && (dependent_expt_ids != null && dependent_expt_ids.size() != 0)) {
			evaluateResult = true;
			for (Integer expt_id : dependent_expt_ids) {
				
				//Note: if a dependent experiment has already been evaluated, it will exist in treamentByExptId.
				Treatment treatment = null;
				// treatmentByExptId is checked first; otherTreatmentByExptId is used only when no
				// treatment was found there.
				if (treatmentByExptId != null)
				{
					treatment = treatmentByExptId.get(expt_id);
				}				
				
				//If dependency specified experiment was not evaluated above, check to see if the same was evaluated by being in the potential treatment list.
				if (treatment == null && otherTreatmentByExptId != null)
				{
					treatment = otherTreatmentByExptId.get(expt_id);
				}	
				
				//In case of all, we need to have a treatment for all the experiments - and not have the player be assigned a control
				if ((treatment == null) || (treatment != null && treatment.getId() < 0)) {
					evaluateResult = false;
					break;
				} 
			}
		}
		return evaluateResult;
	}
	
	@Override
	public boolean isExclude() {
		return isExclude;
	}

}
