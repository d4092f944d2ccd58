package com.intuit.identity.exptplatform.assignment.dependency;

import com.intuit.identity.exptplatform.assignment.entities.Treatment;

import java.util.List;
import java.util.Map;

/**
 * The AnyDependencyEvaluator implementation encapsulates the evaluation of INCLUDE_IF_ANY and EXCLUDE_IF_ANY
 * INCULDE_IF_ANY - if _any_ of the dependent experiments return a non-exclude treatments
 * EXCLUDE_IF_ANY - if _any_ of the dependent experiments return a non-exclude treatments
 *
 */
public class AnyDependencyEvaluator implements DependencyEvaluator {

	public static final AnyDependencyEvaluator exclude_instance = new AnyDependencyEvaluator(true);
	public static final AnyDependencyEvaluator include_instance = new AnyDependencyEvaluator(false);
	
	private final boolean isExclude;
	
	public static AnyDependencyEvaluator getExcludeInstance() { 
		return exclude_instance;
	}
	
	public static AnyDependencyEvaluator getIncludeInstance() { 
		return include_instance;
	}
	private AnyDependencyEvaluator(boolean isExclude) {
		this.isExclude = isExclude;
	}

	@Override
	public boolean evaluateDependency(List<Integer> dependent_expt_ids,
			Map<Integer, Treatment> treatmentByExptId, Map<Integer, Treatment> otherTreatmentByExptId, boolean isListDependentExptNotInCache) {
		//Note: We are not checking for valid to begin with - 
		boolean evaluateResult = false;

		if (dependent_expt_ids != null && dependent_expt_ids.size() != 0) {
			for (Integer expt_id : dependent_expt_ids) {
				
				//Note: if a dependent experiment has already been evaluated, it will exist in treamentByExptId.
				if (treatmentByExptId != null) {
					Treatment treatment = treatmentByExptId.get(expt_id);
					// Only positive ids count, so zero and negative ids never satisfy ANY, unlike
					// the ALL check where zero passes.
					if ( treatment!= null && treatment.getId() > 0) {
						evaluateResult = true;
						break;
					}
				}
				if (otherTreatmentByExptId != null) {
					Treatment treatment = otherTreatmentByExptId.get(expt_id);
					if ( treatment!= null && treatment.getId() > 0) {
						evaluateResult = true;
						break;
					}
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
