package com.intuit.identity.exptplatform.antlr;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link SegmentationRuleParser}.
 */
public interface SegmentationRuleListener extends ParseTreeListener {
	/**
	 * Enter a {@code parse} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterParse(SegmentationRuleParser.ParseContext ctx);
	/**
	 * Exit a {@code parse} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitParse(SegmentationRuleParser.ParseContext ctx);

	/**
	 * Enter a {@code parenExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterParenExpression(SegmentationRuleParser.ParenExpressionContext ctx);
	/**
	 * Exit a {@code parenExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitParenExpression(SegmentationRuleParser.ParenExpressionContext ctx);

	/**
	 * Enter a {@code relationCurrentDateLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterRelationCurrentDateLiteralRHS(SegmentationRuleParser.RelationCurrentDateLiteralRHSContext ctx);
	/**
	 * Exit a {@code relationCurrentDateLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitRelationCurrentDateLiteralRHS(SegmentationRuleParser.RelationCurrentDateLiteralRHSContext ctx);

	/**
	 * Enter a {@code regularExpressionPatternLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterRegularExpressionPatternLHS(SegmentationRuleParser.RegularExpressionPatternLHSContext ctx);
	/**
	 * Exit a {@code regularExpressionPatternLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitRegularExpressionPatternLHS(SegmentationRuleParser.RegularExpressionPatternLHSContext ctx);

	/**
	 * Enter a {@code equalityCurrentDayLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterEqualityCurrentDayLiteralLHS(SegmentationRuleParser.EqualityCurrentDayLiteralLHSContext ctx);
	/**
	 * Exit a {@code equalityCurrentDayLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitEqualityCurrentDayLiteralLHS(SegmentationRuleParser.EqualityCurrentDayLiteralLHSContext ctx);

	/**
	 * Enter a {@code orExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterOrExpression(SegmentationRuleParser.OrExpressionContext ctx);
	/**
	 * Exit a {@code orExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitOrExpression(SegmentationRuleParser.OrExpressionContext ctx);

	/**
	 * Enter a {@code ifnullExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterIfnullExpression(SegmentationRuleParser.IfnullExpressionContext ctx);
	/**
	 * Exit a {@code ifnullExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitIfnullExpression(SegmentationRuleParser.IfnullExpressionContext ctx);

	/**
	 * Enter a {@code andExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterAndExpression(SegmentationRuleParser.AndExpressionContext ctx);
	/**
	 * Exit a {@code andExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitAndExpression(SegmentationRuleParser.AndExpressionContext ctx);

	/**
	 * Enter a {@code relationalExprDateLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterRelationalExprDateLiteralLHS(SegmentationRuleParser.RelationalExprDateLiteralLHSContext ctx);
	/**
	 * Exit a {@code relationalExprDateLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitRelationalExprDateLiteralLHS(SegmentationRuleParser.RelationalExprDateLiteralLHSContext ctx);

	/**
	 * Enter a {@code equalityExpressionLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterEqualityExpressionLiteralRHS(SegmentationRuleParser.EqualityExpressionLiteralRHSContext ctx);
	/**
	 * Exit a {@code equalityExpressionLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitEqualityExpressionLiteralRHS(SegmentationRuleParser.EqualityExpressionLiteralRHSContext ctx);

	/**
	 * Enter a {@code equalityCurrentDayLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterEqualityCurrentDayLiteralRHS(SegmentationRuleParser.EqualityCurrentDayLiteralRHSContext ctx);
	/**
	 * Exit a {@code equalityCurrentDayLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitEqualityCurrentDayLiteralRHS(SegmentationRuleParser.EqualityCurrentDayLiteralRHSContext ctx);

	/**
	 * Enter a {@code regularExpressionPatternRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterRegularExpressionPatternRHS(SegmentationRuleParser.RegularExpressionPatternRHSContext ctx);
	/**
	 * Exit a {@code regularExpressionPatternRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitRegularExpressionPatternRHS(SegmentationRuleParser.RegularExpressionPatternRHSContext ctx);

	/**
	 * Enter a {@code relationExpressionLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterRelationExpressionLiteralRHS(SegmentationRuleParser.RelationExpressionLiteralRHSContext ctx);
	/**
	 * Exit a {@code relationExpressionLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitRelationExpressionLiteralRHS(SegmentationRuleParser.RelationExpressionLiteralRHSContext ctx);

	/**
	 * Enter a {@code equalityExpressionLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterEqualityExpressionLiteralLHS(SegmentationRuleParser.EqualityExpressionLiteralLHSContext ctx);
	/**
	 * Exit a {@code equalityExpressionLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitEqualityExpressionLiteralLHS(SegmentationRuleParser.EqualityExpressionLiteralLHSContext ctx);

	/**
	 * Enter a {@code relationExpressionLiteraLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterRelationExpressionLiteraLHS(SegmentationRuleParser.RelationExpressionLiteraLHSContext ctx);
	/**
	 * Exit a {@code relationExpressionLiteraLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitRelationExpressionLiteraLHS(SegmentationRuleParser.RelationExpressionLiteraLHSContext ctx);

	/**
	 * Enter a {@code relationCurrentDateLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterRelationCurrentDateLiteralLHS(SegmentationRuleParser.RelationCurrentDateLiteralLHSContext ctx);
	/**
	 * Exit a {@code relationCurrentDateLiteralLHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitRelationCurrentDateLiteralLHS(SegmentationRuleParser.RelationCurrentDateLiteralLHSContext ctx);

	/**
	 * Enter a {@code relationExprDateLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterRelationExprDateLiteralRHS(SegmentationRuleParser.RelationExprDateLiteralRHSContext ctx);
	/**
	 * Exit a {@code relationExprDateLiteralRHS} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitRelationExprDateLiteralRHS(SegmentationRuleParser.RelationExprDateLiteralRHSContext ctx);

	/**
	 * Enter a {@code notExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterNotExpression(SegmentationRuleParser.NotExpressionContext ctx);
	/**
	 * Exit a {@code notExpression} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitNotExpression(SegmentationRuleParser.NotExpressionContext ctx);

	/**
	 * Enter a {@code weekday} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterWeekday(SegmentationRuleParser.WeekdayContext ctx);
	/**
	 * Exit a {@code weekday} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitWeekday(SegmentationRuleParser.WeekdayContext ctx);

	/**
	 * Enter a {@code booleanAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterBooleanAtom(SegmentationRuleParser.BooleanAtomContext ctx);
	/**
	 * Exit a {@code booleanAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitBooleanAtom(SegmentationRuleParser.BooleanAtomContext ctx);

	/**
	 * Enter a {@code long} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterLong(SegmentationRuleParser.LongContext ctx);
	/**
	 * Exit a {@code long} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitLong(SegmentationRuleParser.LongContext ctx);

	/**
	 * Enter a {@code isoLocalDateAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterIsoLocalDateAtom(SegmentationRuleParser.IsoLocalDateAtomContext ctx);
	/**
	 * Exit a {@code isoLocalDateAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitIsoLocalDateAtom(SegmentationRuleParser.IsoLocalDateAtomContext ctx);

	/**
	 * Enter a {@code isoLocalDate} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterIsoLocalDate(SegmentationRuleParser.IsoLocalDateContext ctx);
	/**
	 * Exit a {@code isoLocalDate} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitIsoLocalDate(SegmentationRuleParser.IsoLocalDateContext ctx);

	/**
	 * Enter a {@code stringAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterStringAtom(SegmentationRuleParser.StringAtomContext ctx);
	/**
	 * Exit a {@code stringAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitStringAtom(SegmentationRuleParser.StringAtomContext ctx);

	/**
	 * Enter a {@code isoOffsetDateTime} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterIsoOffsetDateTime(SegmentationRuleParser.IsoOffsetDateTimeContext ctx);
	/**
	 * Exit a {@code isoOffsetDateTime} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitIsoOffsetDateTime(SegmentationRuleParser.IsoOffsetDateTimeContext ctx);

	/**
	 * Enter a {@code isoOffsetDateTimeAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterIsoOffsetDateTimeAtom(SegmentationRuleParser.IsoOffsetDateTimeAtomContext ctx);
	/**
	 * Exit a {@code isoOffsetDateTimeAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitIsoOffsetDateTimeAtom(SegmentationRuleParser.IsoOffsetDateTimeAtomContext ctx);

	/**
	 * Enter a {@code isoLocalDateTime} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterIsoLocalDateTime(SegmentationRuleParser.IsoLocalDateTimeContext ctx);
	/**
	 * Exit a {@code isoLocalDateTime} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitIsoLocalDateTime(SegmentationRuleParser.IsoLocalDateTimeContext ctx);

	/**
	 * Enter a {@code double} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterDouble(SegmentationRuleParser.DoubleContext ctx);
	/**
	 * Exit a {@code double} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitDouble(SegmentationRuleParser.DoubleContext ctx);

	/**
	 * Enter a {@code longAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterLongAtom(SegmentationRuleParser.LongAtomContext ctx);
	/**
	 * Exit a {@code longAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitLongAtom(SegmentationRuleParser.LongAtomContext ctx);

	/**
	 * Enter a {@code isoLocalDateTimeAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterIsoLocalDateTimeAtom(SegmentationRuleParser.IsoLocalDateTimeAtomContext ctx);
	/**
	 * Exit a {@code isoLocalDateTimeAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitIsoLocalDateTimeAtom(SegmentationRuleParser.IsoLocalDateTimeAtomContext ctx);

	/**
	 * Enter a {@code doubleAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterDoubleAtom(SegmentationRuleParser.DoubleAtomContext ctx);
	/**
	 * Exit a {@code doubleAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitDoubleAtom(SegmentationRuleParser.DoubleAtomContext ctx);

	/**
	 * Enter a {@code charAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void enterCharAtom(SegmentationRuleParser.CharAtomContext ctx);
	/**
	 * Exit a {@code charAtom} parse tree produced by {@link SegmentationRuleParser}.
	 * @param ctx the parse tree
	 */
	void exitCharAtom(SegmentationRuleParser.CharAtomContext ctx);
}
