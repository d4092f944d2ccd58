/*
 * Turns an experiment's dependency spec text into a DependencyProcessor and later checks it
 * against assigned treatments. processDependency parses the spec with the ANTLR lexer and parser,
 * or reuses a tree cached by spec text, then walks it with a DependencyListener that fills in the
 * type and the dependent ids. isDependencySatisfied then passes those ids and the caller's two
 * treatment maps to the type's evaluator, and inverts the answer for exclude types. The parse
 * trees are shared across calls, while each processor keeps its own state.
 */
package com.intuit.identity.exptplatform.assignment.dependency;

import com.intuit.identity.exptplatform.antlr.DependencyLexer;
import com.intuit.identity.exptplatform.antlr.DependencyParser;
import com.intuit.identity.exptplatform.assignment.entities.Experiment;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * Provides methods that encapsulate the processing of dependencies - 
 *	- processDependency
 *  - isDependencySatisfied
 *
 */
public class DependencyProcessor {

	List<Integer> dependentExperiments;
	DependencyTypeEnum dtypeEnum;
	Experiment experiment;
	/**
	 * Defaults to false and is passed unchanged to the evaluator; the all-type evaluator returns
	 * false whenever it is true.
	 */
	boolean isDependentExptNotInCache;
	
	/**
	 * Static, synchronized HashMap keyed by spec text that is never cleared, so it grows with
	 * each distinct spec.
	 */
	private static Map<String, ParseTree> mapDsParseTree = Collections.synchronizedMap(new HashMap<String, ParseTree>());	

	/**
	 * isDependencySatisifed
	 * @param treatmentsById
	 * @param potentialTreatmentsById
	 * @return boolean
	 */

	public boolean isDependencySatisfied(Map<Integer, Treatment> treatmentsById, Map<Integer, Treatment> potentialTreatmentsById
			) {


		// dtypeEnum is set only by the listener during processDependency, so a processor built
		// with the plain constructor has no type here.
		DependencyEvaluator dependencyEvaluator = dtypeEnum.getDependencyEvaluator();
		boolean dependencySatisfied = dependencyEvaluator.evaluateDependency(this.dependentExperiments, treatmentsById, potentialTreatmentsById, this.isDependentExptNotInCache);
		// EXCLUDE_IF_ANY with dependent id 7 holding treatment id 5: the evaluator returns true,
		// so the dependency is reported as not satisfied.
		if (dependencyEvaluator.isExclude()) {
			return !dependencySatisfied;
		} else {
			return dependencySatisfied;
		}
	}


	public static DependencyProcessor processDependency (Experiment expt) {
		// Experiments with identical spec text share one cached tree, so only the first parses it.
		ParseTree centralTree = mapDsParseTree.get(expt.getDependencySpec());
		if (centralTree == null) {
			ANTLRInputStream in;

				in = new ANTLRInputStream(expt.getDependencySpec());

			DependencyLexer lexer = new DependencyLexer(in);
			// Both lexer and parser drop ANTLR's default listeners and report syntax errors only
			// to DependencySpecificationError.
			lexer.removeErrorListeners();
			lexer.addErrorListener(new DependencySpecificationError());
			CommonTokenStream tokens = new CommonTokenStream(lexer);
			DependencyParser parser = new DependencyParser(tokens);
			parser.removeErrorListeners();
			parser.addErrorListener(new DependencySpecificationError());
			// Parses from the grammar's dependency rule, the same rule DependencyListener hooks on
			// enter and exit.
			centralTree =  parser.dependency();
			// The get and put are separate steps, so two threads can both parse a new spec; the
			// tree put last is the one kept.
			mapDsParseTree.put(expt.getDependencySpec(), centralTree);
		}

		ParseTreeWalker walker = new ParseTreeWalker();
		// A new processor for each call keeps the type and ids of one experiment apart from those
		// of another, even when they share a tree.
		DependencyProcessor processor= new DependencyProcessor(expt);
		DependencyListener listener = new DependencyListener(processor);
		walker.walk(listener, centralTree);
		return processor;
	}

	public Experiment getexperiment()
	{
		return experiment;
	}

	public void setexperiment(Experiment expt)
	{
		this.experiment = expt;
	}

	public void setDependencyType(DependencyTypeEnum dte)
	{
		this.dtypeEnum = dte;
	}

	public List<Integer> getDependentExperiments() {
		return dependentExperiments;
	}

	public void setDependentExperiments(List<Integer> list)
	{
		this.dependentExperiments = list;
	}

	public DependencyProcessor(Experiment expt) {
		experiment = expt;
	}
	
	public DependencyTypeEnum getDependencyType () {
		return dtypeEnum;
	}

}
