package com.intuit.identity.exptplatform.antlr;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link SegmentationRuleParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface SegmentationRuleVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a {@code parse} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParse(SegmentationRuleParser.ParseContext ctx);
	/**
	 * Visit a {@code parenExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParenExpression(SegmentationRuleParser.ParenExpressionContext ctx);
	/**
	 * Visit a {@code relationCurrentDateLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRelationCurrentDateLiteralRHS(SegmentationRuleParser.RelationCurrentDateLiteralRHSContext ctx);
	/**
	 * Visit a {@code regularExpressionPatternLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRegularExpressionPatternLHS(SegmentationRuleParser.RegularExpressionPatternLHSContext ctx);
	/**
	 * Visit a {@code equalityCurrentDayLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitEqualityCurrentDayLiteralLHS(SegmentationRuleParser.EqualityCurrentDayLiteralLHSContext ctx);
	/**
	 * Visit a {@code orExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitOrExpression(SegmentationRuleParser.OrExpressionContext ctx);
	/**
	 * Visit a {@code ifnullExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIfnullExpression(SegmentationRuleParser.IfnullExpressionContext ctx);
	/**
	 * Visit a {@code andExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAndExpression(SegmentationRuleParser.AndExpressionContext ctx);
	/**
	 * Visit a {@code relationalExprDateLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRelationalExprDateLiteralLHS(SegmentationRuleParser.RelationalExprDateLiteralLHSContext ctx);
	/**
	 * Visit a {@code equalityExpressionLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitEqualityExpressionLiteralRHS(SegmentationRuleParser.EqualityExpressionLiteralRHSContext ctx);
	/**
	 * Visit a {@code equalityCurrentDayLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitEqualityCurrentDayLiteralRHS(SegmentationRuleParser.EqualityCurrentDayLiteralRHSContext ctx);
	/**
	 * Visit a {@code regularExpressionPatternRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRegularExpressionPatternRHS(SegmentationRuleParser.RegularExpressionPatternRHSContext ctx);
	/**
	 * Visit a {@code relationExpressionLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRelationExpressionLiteralRHS(SegmentationRuleParser.RelationExpressionLiteralRHSContext ctx);
	/**
	 * Visit a {@code equalityExpressionLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitEqualityExpressionLiteralLHS(SegmentationRuleParser.EqualityExpressionLiteralLHSContext ctx);
	/**
	 * Visit a {@code relationExpressionLiteraLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRelationExpressionLiteraLHS(SegmentationRuleParser.RelationExpressionLiteraLHSContext ctx);
	/**
	 * Visit a {@code relationCurrentDateLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRelationCurrentDateLiteralLHS(SegmentationRuleParser.RelationCurrentDateLiteralLHSContext ctx);
	/**
	 * Visit a {@code relationExprDateLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRelationExprDateLiteralRHS(SegmentationRuleParser.RelationExprDateLiteralRHSContext ctx);
	/**
	 * Visit a {@code notExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNotExpression(SegmentationRuleParser.NotExpressionContext ctx);
	/**
	 * Visit a {@code weekday} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitWeekday(SegmentationRuleParser.WeekdayContext ctx);
	/**
	 * Visit a {@code booleanAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanAtom(SegmentationRuleParser.BooleanAtomContext ctx);
	/**
	 * Visit a {@code long} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLong(SegmentationRuleParser.LongContext ctx);
	/**
	 * Visit a {@code isoLocalDateAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIsoLocalDateAtom(SegmentationRuleParser.IsoLocalDateAtomContext ctx);
	/**
	 * Visit a {@code isoLocalDate} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIsoLocalDate(SegmentationRuleParser.IsoLocalDateContext ctx);
	/**
	 * Visit a {@code stringAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStringAtom(SegmentationRuleParser.StringAtomContext ctx);
	/**
	 * Visit a {@code isoOffsetDateTime} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIsoOffsetDateTime(SegmentationRuleParser.IsoOffsetDateTimeContext ctx);
	/**
	 * Visit a {@code isoOffsetDateTimeAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIsoOffsetDateTimeAtom(SegmentationRuleParser.IsoOffsetDateTimeAtomContext ctx);
	/**
	 * Visit a {@code isoLocalDateTime} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIsoLocalDateTime(SegmentationRuleParser.IsoLocalDateTimeContext ctx);
	/**
	 * Visit a {@code double} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDouble(SegmentationRuleParser.DoubleContext ctx);
	/**
	 * Visit a {@code longAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLongAtom(SegmentationRuleParser.LongAtomContext ctx);
	/**
	 * Visit a {@code isoLocalDateTimeAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIsoLocalDateTimeAtom(SegmentationRuleParser.IsoLocalDateTimeAtomContext ctx);
	/**
	 * Visit a {@code doubleAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDoubleAtom(SegmentationRuleParser.DoubleAtomContext ctx);
	/**
	 * Visit a {@code charAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCharAtom(SegmentationRuleParser.CharAtomContext ctx);
}
