/*
 * Maps each dependency keyword to one shared evaluator instance, include or exclude, from the all
 * or any family.
 */
package com.intuit.identity.exptplatform.assignment.dependency;

/**
 * Enumeration used in Dependency evaluation 
 *
 */
public enum DependencyTypeEnum {
	/**
	 * The constant names must match the spec text exactly, because DependencyListener resolves
	 * them with valueOf.
	 */
	INCLUDE_IF_ALL(AllDependencyEvaluator.getIncludeInstance()),
	INCLUDE_IF_ANY(AnyDependencyEvaluator.getIncludeInstance()),
	EXCLUDE_IF_ALL(AllDependencyEvaluator.getExcludeInstance()),
	EXCLUDE_IF_ANY(AnyDependencyEvaluator.getExcludeInstance());
	
	DependencyEvaluator dependencyEvaluator;
	DependencyTypeEnum(DependencyEvaluator depEval) {
		this.dependencyEvaluator = depEval;
	}
	public DependencyEvaluator getDependencyEvaluator () {
		return dependencyEvaluator;
	}
}
