/*
 * Evaluates a parsed segmentation rule against a map of user attributes by walking the ANTLR parse
 * tree and returning a Value for each node. Literal nodes become typed values: string, character,
 * double, long, boolean, date, date-time, offset date-time or weekday. Comparison nodes look up
 * the named attribute through getAttributeValue and call compare on one operand, passing the
 * operator's parser token type. AND, OR, NOT and parentheses combine the results. Evaluation
 * starts at visitParse, and the context map is only read here.
 */
package com.intuit.identity.exptplatform.segmentation;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleBaseVisitor;
import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser.*;
import com.intuit.identity.exptplatform.segmentation.value.BooleanValue;
import com.intuit.identity.exptplatform.segmentation.value.CharacterValue;
import com.intuit.identity.exptplatform.segmentation.value.DoubleValue;
import com.intuit.identity.exptplatform.segmentation.value.LocalDateTimeValue;
import com.intuit.identity.exptplatform.segmentation.value.LocalDateValue;
import com.intuit.identity.exptplatform.segmentation.value.LongValue;
import com.intuit.identity.exptplatform.segmentation.value.ObjectValue;
import com.intuit.identity.exptplatform.segmentation.value.OffsetDateTimeValue;
import com.intuit.identity.exptplatform.segmentation.value.StringValue;
import com.intuit.identity.exptplatform.segmentation.value.Value;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

final class SegmentationRuleVisitorImpl extends SegmentationRuleBaseVisitor<Value> {

	/**
	 * Maps attribute names to raw context values. getAttributeValue treats an absent key
	 * differently from a key mapped to null, while IFNULL treats both as null.
	 */
	Map<String, Object> userContextMap;

	SegmentationRuleVisitorImpl(Map<String, Object> userContext) {
		super();
		userContextMap = userContext;
		// Without this substitution every lookup would throw NullPointerException. With it, IFNULL
		// is true for every name and comparisons receive the UNKNOWN sentinel.
		if (userContextMap == null) {
			// Empty context. Can still proceed with null/IFNULL checks.
			userContextMap = Collections.emptyMap();
		}
	}

	@Override
	public Value visitStringAtom(StringAtomContext ctx) {
		String content = ctx.getText();
		// Strip start and end quotes
		content = content.substring(1, content.length() - 1);
		// A double quote inside the literal is written twice; for the literal "a""b", stripping
		// leaves a""b and this replace yields a"b.
		content = content.replace("\"\"", "\"");
		return new StringValue(content);
	}

	@Override
	public Value visitCharAtom(CharAtomContext ctx) {
		String content = ctx.getText();
		// Strip start and end quotes
		content = content.substring(1, content.length() - 1);
		// Every remaining single quote is dropped and only the first character is kept, so 'ab'
		// becomes 'a'. An empty literal '' yields '\0', which CharacterValue.equals accepts as
		// matching a null attribute.
		content = content.replace("'", "");
		if (content.isEmpty()) {
			return new CharacterValue(Character.valueOf('\0'));
		} else {
			return new CharacterValue(content.charAt(0));
		}
	}

	@Override
	public Value visitDoubleAtom(DoubleAtomContext ctx) {
		// The atom form and the number form both produce a DoubleValue, so DoubleValue.compare
		// handles either the same way.
		return new DoubleValue(Double.valueOf(ctx.getText()));
	}

	@Override
	public Value visitDouble(DoubleContext ctx) {
		return new DoubleValue(Double.valueOf(ctx.getText()));
	}

	@Override
	public Value visitLongAtom(LongAtomContext ctx) {
		// Long.valueOf throws NumberFormatException for integers outside the long range, such as
		// 9223372036854775808, so such a rule fails during evaluation instead of wrapping.
		return new LongValue(Long.valueOf(ctx.getText()));
	}

	@Override
	public Value visitLong(LongContext ctx) {
		return new LongValue(Long.valueOf(ctx.getText()));
	}

	@Override
	public Value visitBooleanAtom(BooleanAtomContext ctx) {
		// Boolean.valueOf returns true only for "true" in any letter case; any other text gives
		// false.
		return new BooleanValue(Boolean.valueOf(ctx.getText()));
	}

	@Override
	public Value visitIsoLocalDateAtom(IsoLocalDateAtomContext ctx) {
		// This would strip the quotes around date literals
		return LocalDateValue.stringToLocalDate(ctx.getText().replace("\"", ""));
	}

	@Override
	public Value visitIsoLocalDate(IsoLocalDateContext ctx) {
		// Every double quote is removed, not only the outer pair. Text that is not an ISO date
		// makes stringToLocalDate throw DateFormatException.
		return LocalDateValue.stringToLocalDate(ctx.getText().replace("\"", ""));
	}

	@Override
	public Value visitIsoLocalDateTimeAtom(IsoLocalDateTimeAtomContext ctx) {
		// This would strip the quotes around date time literals
		return LocalDateTimeValue.stringToLocalDateTime(ctx.getText().replace("\"", ""));
	}

	@Override
	public Value visitIsoLocalDateTime(IsoLocalDateTimeContext ctx) {
		return LocalDateTimeValue.stringToLocalDateTime(ctx.getText().replace("\"", ""));
	}

	@Override
	public Value visitIsoOffsetDateTime(IsoOffsetDateTimeContext ctx) {
		return OffsetDateTimeValue.stringToOffsetDateTime(ctx.getText().replace("\"", ""));

	}

	@Override
	public Value visitIsoOffsetDateTimeAtom(IsoOffsetDateTimeAtomContext ctx) {
		return OffsetDateTimeValue.stringToOffsetDateTime(ctx.getText().replace("\"", ""));
	}

	@Override
	public Value visitParenExpression(ParenExpressionContext ctx) {
		// Parentheses only group, so the inner expression's value passes through unchanged.
		return visit(ctx.expr());
	}

	@Override
	public Value visitNotExpression(NotExpressionContext ctx) {
		Value v = visit(ctx.expr());
		return new BooleanValue(!v.asBoolean().booleanValue());
	}

	/**
	 * IfnullExpression is attrName, NEQ, null OR IFNULL(attrName) returns True
	 * if attribute is missing from the context
	 */
	@Override
	public Value visitIfnullExpression(IfnullExpressionContext ctx) {
		String attribName = ctx.ID().getText();
		// Map.get returns null both for an absent key and for a key mapped to null, so IFNULL is
		// true in either case and never throws for a missing attribute.
		boolean isNull = (userContextMap.get(attribName) == null);
		return new BooleanValue(isNull);
	}

	/**
	 * RelationalExprDateLiteralLHS is isoDateLiteral, relational operation,
	 * attrName
	 */
	@Override
	public Value visitRelationalExprDateLiteralLHS(RelationalExprDateLiteralLHSContext ctx) {
		// The literal is the receiver here, so the operator keeps its written direction: a literal
		// date followed by BEFORE and an attribute asks whether the literal is earlier than the
		// attribute.
		Value isoDateLiteralValue = this.visit(ctx.iso_date_type());

		Value userDateAttrib = getAttributeValue(ctx.ID().getText());
		return new BooleanValue(isoDateLiteralValue.compare(ctx.op.getType(), userDateAttrib));
	}

	/**
	 * RelationalExprDateLiteraRHS is attrName, relation operation, iso date
	 * type
	 */
	@Override
	public Value visitRelationExprDateLiteralRHS(RelationExprDateLiteralRHSContext ctx) {
		Value userDateAttrib = getAttributeValue(ctx.ID().getText());
		Value isoDateLiteralValue = this.visit(ctx.iso_date_type());
		// The attribute value is the receiver here, with the literal as argument.
		return new BooleanValue(userDateAttrib.compare(ctx.op.getType(), isoDateLiteralValue));
	}

	@Override
	public Value visitRelationCurrentDateLiteralRHS(RelationCurrentDateLiteralRHSContext ctx) {
		Value isoDateLiteralValue = this.visit(ctx.iso_date_type());
		// These current-date forms read no user attribute, so the outcome changes with the clock
		// at evaluation time. The current date is the receiver here and the argument in the LHS
		// form below.
		Value currentDate = Value.valueOfCurrentDate(isoDateLiteralValue);
		return new BooleanValue(currentDate.compare(ctx.op.getType(), isoDateLiteralValue));
	}

	@Override
	public Value visitRelationCurrentDateLiteralLHS(RelationCurrentDateLiteralLHSContext ctx) {
		Value isoDateLiteralValue = this.visit(ctx.iso_date_type());
		Value currentDate = Value.valueOfCurrentDate(isoDateLiteralValue);
		return new BooleanValue(isoDateLiteralValue.compare(ctx.op.getType(), currentDate));
	}

	@Override
	public Value visitEqualityCurrentDayLiteralLHS(EqualityCurrentDayLiteralLHSContext ctx) {

		Value dayOfWeek = this.visit(ctx.weekday());
		// LocalDate.now() uses the JVM default time zone, and name() gives the upper-case enum
		// name, such as "MONDAY". The value carries "dayOfWeek" as its attribute name.
		String sysday = LocalDate.now().getDayOfWeek().name();
		Value systemdate = new StringValue(sysday, "dayOfWeek");
		return new BooleanValue(dayOfWeek.compare(ctx.op.getType(), systemdate));

	}

	@Override
	public Value visitEqualityCurrentDayLiteralRHS(EqualityCurrentDayLiteralRHSContext ctx) {

		Value dayOfWeek = this.visit(ctx.weekday());
		String sysday = LocalDate.now().getDayOfWeek().name();
		Value systemdate = new StringValue(sysday, "dayOfWeek");

		// This mirrors the LHS form with the operands swapped, so the system day is the receiver.
		return new BooleanValue(systemdate.compare(ctx.op.getType(), dayOfWeek));

	}

	@Override
	public Value visitWeekday(WeekdayContext ctx) {
		String content = ctx.getText();
		// Letter case is kept as written, so whether "monday" matches "MONDAY" rests on
		// StringValue.compare.
		content = content.replace("\"", "");
		return new StringValue(content);
	}

	/**
	 * Grammar RelationExpressionLiteral is numbers, relational comparison
	 * operation, attrName
	 */
	@Override
	public Value visitRelationExpressionLiteraLHS(RelationExpressionLiteraLHSContext ctx) {
		// ctx.number() dispatches to visitDouble or visitLong, so the literal's type decides which
		// compare runs. With a DoubleValue literal, a long or numeric-string attribute is
		// converted first.
		Value literalParam = visit(ctx.number());
		Value attr = getAttributeValue(ctx.ID().getText());
		return new BooleanValue(literalParam.compare(ctx.op.getType(), attr));
	}

	/**
	 * Grammar RelationExpressionLiteral is attrName, relational comparison
	 * operation, numbers
	 */
	@Override
	public Value visitRelationExpressionLiteralRHS(RelationExpressionLiteralRHSContext ctx) {
		Value attr = getAttributeValue(ctx.ID().getText());
		Value literalParam = visit(ctx.number());
		return new BooleanValue(attr.compare(ctx.op.getType(), literalParam));
	}

	/**
	 * Grammar RegularExpressionPattern is strings, regular expression
	 * operation, attrName
	 */

	@Override
	public Value visitRegularExpressionPatternLHS(RegularExpressionPatternLHSContext ctx) {
		Value attr = getAttributeValue(ctx.ID().getText());
		String patternContent = ctx.STRING().getText();
		// Every double quote is removed, including any inside the pattern, and the pattern
		// StringValue becomes the receiver with the attribute as argument.
		patternContent = patternContent.replace("\"", "");
		Value literalParam = new StringValue(patternContent);
		return new BooleanValue(literalParam.compare(ctx.op.getType(), attr));

	}

	/**
	 * Grammar RegularExpressionPattern is attrName, regular expression
	 * operation, strings
	 */
	@Override
	public Value visitRegularExpressionPatternRHS(RegularExpressionPatternRHSContext ctx) {

		Value attr = getAttributeValue(ctx.ID().getText());
		String patternContent = ctx.STRING().getText();
		patternContent = patternContent.replace("\"", "");
		Value literalParam = new StringValue(patternContent);
		// As in the LHS form, the pattern value is the receiver and the attribute the argument.
		return new BooleanValue(literalParam.compare(ctx.op.getType(), attr));

	}

	/**
	 * Grammar EqualityExpressionLiteral is literal, equality comparison
	 * operation, attrName
	 */
	@Override
	public Value visitEqualityExpressionLiteralLHS(EqualityExpressionLiteralLHSContext ctx) {

		Value attr = getAttributeValue(ctx.ID().getText());
		// ctx.atom() dispatches to the typed atom visitor, so the literal's type picks the
		// comparison: a character literal runs CharacterValue.compare and a boolean literal runs
		// BooleanValue.compare.
		Value literalParam = visit(ctx.atom());
		return new BooleanValue(literalParam.compare(ctx.op.getType(), attr));
	}

	/**
	 * Grammar EqualityExpressionLiteral is attrName, equality comparison
	 * operation, literal
	 */
	@Override
	public Value visitEqualityExpressionLiteralRHS(EqualityExpressionLiteralRHSContext ctx) {
		Value attr = getAttributeValue(ctx.ID().getText());
		Value literalParam = visit(ctx.atom());
		// Here too the literal is the receiver, so both written orders make the same call.
		return new BooleanValue(literalParam.compare(ctx.op.getType(), attr));
	}

	@Override
	public Value visitAndExpression(AndExpressionContext ctx) {
		Value v1 = visit(ctx.expr(0));
		// When the left side is false the right side is never visited, so its attribute lookups
		// and any exception its comparison would raise are skipped. For example, if country is
		// "CA", a rule requiring country "US" AND an age test never reads age.
		if (!v1.asBoolean().booleanValue()) {
			return new BooleanValue(Boolean.valueOf(false));
		}
		Value v2 = visit(ctx.expr(1));
		// v1 is known to be true here, so the result equals the right side's value.
		boolean result = v1.asBoolean().booleanValue() && v2.asBoolean().booleanValue();
		return new BooleanValue(Boolean.valueOf(result));
	}

	@Override
	public Value visitOrExpression(OrExpressionContext ctx) {
		Value v1 = visit(ctx.expr(0));
		// When the left side is true the right side is not visited, which lets IFNULL(x) guard a
		// later comparison on x.
		if (v1.asBoolean().booleanValue()) {
			return new BooleanValue(Boolean.TRUE);
		}
		Value v2 = visit(ctx.expr(1));
		return new BooleanValue(v2.asBoolean());
	}

	@Override
	public Value visitParse(ParseContext ctx) {
		return visit(ctx.expr());
	}

	/**
	 * Builds an operand in three cases: an absent key gives an ObjectValue holding UNKNOWN, a key
	 * mapped to null gives one holding NULL_VALUE, and any other value is converted by
	 * Value.valueOfUserAttribute. The name is kept so error messages can cite the attribute.
	 */
	private Value getAttributeValue(String attrName) {
		Value attrValue;

		// containsKey is needed because get alone cannot tell an absent key from a null-valued
		// one.
		if (userContextMap.containsKey(attrName)) {
			if (userContextMap.get(attrName) == null) {
				attrValue = new ObjectValue(Value.NULL_VALUE, attrName);
			} else {
				attrValue = Value.valueOfUserAttribute(userContextMap.get(attrName), attrName);
			}
		} else {
			attrValue = new ObjectValue(Value.UNKNOWN, attrName);
		}

		// The date types read this flag to pick which operand goes to
		// checkForNullAndAttributeMissing: the argument when it is flagged, otherwise the
		// receiver.
		attrValue.setAttribute(true);
		return attrValue;
	}

}
