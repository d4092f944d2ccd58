/*
 * Walks a parsed dependency spec and copies what it finds into a DependencyProcessor: the type
 * name when a dtype node is entered, and the experiment id list when a list node is entered.
 */
package com.intuit.identity.exptplatform.assignment.dependency;

import com.intuit.identity.exptplatform.antlr.DependencyBaseListener;
import com.intuit.identity.exptplatform.antlr.DependencyParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsuated handling of onEnter events during the parsing of the dependency spec 
 *
 */
public class DependencyListener extends DependencyBaseListener {

	DependencyProcessor dependencyProcessor;
	
	public DependencyListener(DependencyProcessor dependencyProcessor) {
		this.dependencyProcessor = dependencyProcessor;
	}
	
	@Override 
	public void enterDtype(DependencyParser.DtypeContext ctx) { 
		// valueOf needs the node text to match a constant name exactly, such as INCLUDE_IF_ANY;
		// any other text throws IllegalArgumentException.
		DependencyTypeEnum dte = DependencyTypeEnum.valueOf(ctx.getText());
		dependencyProcessor.setDependencyType(dte);
	}
	
	@Override 
	public void enterList(DependencyParser.ListContext ctx) { 
		// Text "12,34" becomes [12, 34]; an empty or non-numeric piece makes parseInt throw
		// NumberFormatException.
		String [] idTexts = ctx.getText().split(",");
		List<Integer> experimentIds = new ArrayList<Integer> ();
		for (String idText:idTexts) {
			experimentIds.add( Integer.parseInt(idText));
		}
		// If the tree holds more than one list node, each one replaces the list set before it.
		dependencyProcessor.setDependentExperiments (experimentIds);
	}
	
	@Override 
	public void enterDependency(DependencyParser.DependencyContext ctx) { }
	
	@Override 
	public void exitDependency(DependencyParser.DependencyContext ctx) { }
	
}
