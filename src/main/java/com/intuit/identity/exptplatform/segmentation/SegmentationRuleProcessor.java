package com.intuit.identity.exptplatform.segmentation;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleLexer;
import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidSegmentationRuleException;
import com.intuit.identity.exptplatform.segmentation.exception.SegmentationRuleEvalException;
import com.intuit.identity.exptplatform.segmentation.exception.SegmentationRuleSpecificationError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;

public class SegmentationRuleProcessor {

    /**
     * This cache is keyed by the exact rule text, with no size limit, so every distinct rule stays
     * stored. It is a ConcurrentHashMap, so several threads can share it. A rule that fails to parse is never
     * stored, so it is parsed again on each call.
     */
    private static Map<String, ParseTree> mapSegRuleParser = new ConcurrentHashMap<String, ParseTree>();

    /**
     * A syntax error in the rule comes out as InvalidSegmentationRuleException. Any failure while
     * evaluating against the profile comes out as SegmentationRuleEvalException, with the rule and
     * the profile added to the message.
     */
    public static boolean isSegmentationRuleSatisfied(String rule, Map<String, Object> profile)
            throws InvalidSegmentationRuleException, SegmentationRuleEvalException {
        ParseTree tree = parseSegmentationRuleInternal(rule);
        SegmentationRuleVisitorImpl visitor = new SegmentationRuleVisitorImpl(profile);
        try {
            return visitor.visit(tree).asBoolean();
        } catch (Exception e) {
            throw new SegmentationRuleEvalException("Error in evaluating Segmentation rule. rule=" + rule + ", profile="
                    + profile, e);
        }
    }

    /**
     * Only checks that the rule is valid. A valid rule is also cached, which speeds up later
     * evaluations.
     */
    public static boolean parseSegmentationRule(String rule) throws InvalidSegmentationRuleException {

        parseSegmentationRuleInternal(rule);
        return true;
    }

    private static ParseTree parseSegmentationRuleInternal(String rule) throws InvalidSegmentationRuleException {
        try {
            return parse(rule);
        } catch (ParseCancellationException e) {
            throw new InvalidSegmentationRuleException("Error in parsing Segmentation rule. rule=" + rule, e);
        }
    }

    /**
     * ANTLR Parse the Experiment Segmentation Rule. Check cache mapSegRuleParser for an already parsed tree
     *
     * @param rule
     * Experiment Segmentation Rule
     * @return ParseTree
     * parse tree of the rule
     */
    private static ParseTree parse(String rule) {
        // look for the parse tree in the cache map first
        ParseTree tree = mapSegRuleParser.get(rule);
        // Rules that differ only in whitespace are separate cache keys, and each is parsed on its
        // own.
        if (tree == null) {
            ANTLRInputStream input = new ANTLRInputStream(rule);

            SegmentationRuleLexer lexer = new SegmentationRuleLexer(input);
            // The default console listeners are replaced by SegmentationRuleSpecificationError.
            // The catch in parseSegmentationRuleInternal depends on it throwing
            // ParseCancellationException.
            lexer.removeErrorListeners();
            lexer.addErrorListener(new SegmentationRuleSpecificationError());
            // start lexical analysis
            CommonTokenStream tokens = new CommonTokenStream(lexer);

            SegmentationRuleParser parser = new SegmentationRuleParser(tokens);
            parser.removeErrorListeners();
            parser.addErrorListener(new SegmentationRuleSpecificationError());
            // in parser, build the parse tree
            parser.setBuildParseTree(true);
            // start parsing
            tree = parser.parse();

            // Reached only when parsing finished without an error, so only valid trees are cached.
            mapSegRuleParser.put(rule, tree);
        }
        return tree;
    }

    /**
     * Example run: with x=5 and y=3, the x=2 clause fails, so the rule evaluates to false.
     */
    public static void main(String[] args) throws Throwable {
        Map<String, Object> profile = new HashMap<String, Object>();
        profile.put("x", 5);
        profile.put("y", 3);
        new SegmentationRuleProcessor();
        System.out.println("result is " + SegmentationRuleProcessor.isSegmentationRuleSatisfied("(x=2 & (y =3 | y =4))",
                profile));
    }

}
