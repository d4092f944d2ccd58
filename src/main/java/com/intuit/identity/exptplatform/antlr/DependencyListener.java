package com.intuit.identity.exptplatform.antlr;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link DependencyParser}.
 */
public interface DependencyListener extends ParseTreeListener {
	void enterList(DependencyParser.ListContext ctx);
	void exitList(DependencyParser.ListContext ctx);
	void enterDependency(DependencyParser.DependencyContext ctx);
	void exitDependency(DependencyParser.DependencyContext ctx);
	void enterDtype(DependencyParser.DtypeContext ctx);
	void exitDtype(DependencyParser.DtypeContext ctx);
}
