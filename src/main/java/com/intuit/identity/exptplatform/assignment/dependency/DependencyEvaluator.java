/*
 * Contract for deciding whether a dependency holds, given dependent experiment ids and two
 * treatment maps; isExclude tells the caller to invert the result.
 */
package com.intuit.identity.exptplatform.assignment.dependency;

import com.intuit.identity.exptplatform.assignment.entities.Treatment;

import java.util.List;
import java.util.Map;

public interface DependencyEvaluator {
	public boolean evaluateDependency(List<Integer> dependent_expt_ids,Map<Integer, Treatment> treatmentByExptId, Map<Integer, Treatment> otherTreatmentByExptId, boolean isDependentExptNotInCache);
	public boolean isExclude();
}
