/*
 * Default visitor for segmentation-rule parse trees, in which every node's visit method delegates
 * to visitChildren. That method comes from AbstractParseTreeVisitor: it visits the children in
 * order and folds their results with aggregateResult, which by default keeps the last child's
 * result. Subclasses override only the node types they evaluate, and any node left alone just
 * passes control down to its children. T is whatever result type the subclass evaluates to.
 */
package com.intuit.identity.exptplatform.antlr;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Terminal children yield defaultResult, which is null unless overridden, so an atom node that no
 * subclass handles evaluates to null.
 */
public class SegmentationRuleBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements SegmentationRuleVisitor<T> {
	@Override 
    public T visitParse(SegmentationRuleParser.ParseContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitParenExpression(SegmentationRuleParser.ParenExpressionContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitRelationCurrentDateLiteralRHS(SegmentationRuleParser.RelationCurrentDateLiteralRHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitRegularExpressionPatternLHS(SegmentationRuleParser.RegularExpressionPatternLHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitEqualityCurrentDayLiteralLHS(SegmentationRuleParser.EqualityCurrentDayLiteralLHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitOrExpression(SegmentationRuleParser.OrExpressionContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitIfnullExpression(SegmentationRuleParser.IfnullExpressionContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitAndExpression(SegmentationRuleParser.AndExpressionContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitRelationalExprDateLiteralLHS(SegmentationRuleParser.RelationalExprDateLiteralLHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitEqualityExpressionLiteralRHS(SegmentationRuleParser.EqualityExpressionLiteralRHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitEqualityCurrentDayLiteralRHS(SegmentationRuleParser.EqualityCurrentDayLiteralRHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitRegularExpressionPatternRHS(SegmentationRuleParser.RegularExpressionPatternRHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitRelationExpressionLiteralRHS(SegmentationRuleParser.RelationExpressionLiteralRHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitEqualityExpressionLiteralLHS(SegmentationRuleParser.EqualityExpressionLiteralLHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitRelationExpressionLiteraLHS(SegmentationRuleParser.RelationExpressionLiteraLHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitRelationCurrentDateLiteralLHS(SegmentationRuleParser.RelationCurrentDateLiteralLHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitRelationExprDateLiteralRHS(SegmentationRuleParser.RelationExprDateLiteralRHSContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitNotExpression(SegmentationRuleParser.NotExpressionContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitWeekday(SegmentationRuleParser.WeekdayContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitBooleanAtom(SegmentationRuleParser.BooleanAtomContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitLong(SegmentationRuleParser.LongContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitIsoLocalDateAtom(SegmentationRuleParser.IsoLocalDateAtomContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitIsoLocalDate(SegmentationRuleParser.IsoLocalDateContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitStringAtom(SegmentationRuleParser.StringAtomContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitIsoOffsetDateTime(SegmentationRuleParser.IsoOffsetDateTimeContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitIsoOffsetDateTimeAtom(SegmentationRuleParser.IsoOffsetDateTimeAtomContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitIsoLocalDateTime(SegmentationRuleParser.IsoLocalDateTimeContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitDouble(SegmentationRuleParser.DoubleContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitLongAtom(SegmentationRuleParser.LongAtomContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitIsoLocalDateTimeAtom(SegmentationRuleParser.IsoLocalDateTimeAtomContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitDoubleAtom(SegmentationRuleParser.DoubleAtomContext ctx) { 
        return visitChildren(ctx); 
    }
	@Override 
    public T visitCharAtom(SegmentationRuleParser.CharAtomContext ctx) { 
        return visitChildren(ctx); 
    }
}
