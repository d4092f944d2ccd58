/*
 * Lexer of the segmentation rules: boolean expressions over the attributes of the user context, e.g.
 * (x=2 & (y=3 | y=4)). The value classes compare by token type, so the operator token types are
 * fixed by the tokens block, which a lexer grammar numbers first: EQ 16, NEQ 17, GT 18, LT 19,
 * GTE 20, LTE 21, CS_EQ 23, MATCHES 24, NOT_MATCHES 25, AFTER 31, BEFORE 32.
 */
lexer grammar SegmentationRuleLexer;

tokens {
    LPAREN, RPAREN, AND, OR, NOT, IFNULL, CURRENT_DATE, CURRENT_DAY, LINE_COMMENT, LONG, DOUBLE, STRING, CHAR,
    ISO_LOCAL_DATE, ISO_LOCAL_DATE_TIME,
    EQ, NEQ, GT, LT, GTE, LTE, ISO_OFFSET_DATE_TIME, CS_EQ, MATCHES, NOT_MATCHES, ID, WS, TRUE, FALSE, COMMENT,
    AFTER, BEFORE
}

LPAREN : '(' ;
RPAREN : ')' ;
AND : '&' ;
OR : '|' ;
NOT_MATCHES : '!~' ;
NEQ : '!=' ;
NOT : '!' ;
CS_EQ : '==' ;
MATCHES : '=~' ;
EQ : '=' ;
GTE : '>=' ;
LTE : '<=' ;
GT : '>' ;
LT : '<' ;
IFNULL : 'IFNULL' ;
CURRENT_DATE : 'CURRENT_DATE' ;
CURRENT_DAY : 'CURRENT_DAY' ;
AFTER : 'AFTER' ;
BEFORE : 'BEFORE' ;
TRUE : [tT][rR][uU][eE] ;
FALSE : [fF][aA][lL][sS][eE] ;
ISO_OFFSET_DATE_TIME : '"' DATE 'T' TIME ( 'Z' | [+-] DIGIT DIGIT ':' DIGIT DIGIT ) '"' ;
ISO_LOCAL_DATE_TIME : '"' DATE 'T' TIME '"' ;
ISO_LOCAL_DATE : '"' DATE '"' ;
STRING : '"' ( ~'"' | '""' )* '"' ;
CHAR : '\'' ~'\''? '\'' ;
DOUBLE : '-'? DIGIT+ '.' DIGIT+ ;
LONG : '-'? DIGIT+ ;
ID : [a-zA-Z_] [a-zA-Z_0-9.]* ;
COMMENT : '/*' .*? '*/' -> skip ;
LINE_COMMENT : '--' ~[\r\n]* -> skip ;
WS : [ \t\r\n]+ -> skip ;

fragment DATE : DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT ;
fragment TIME : DIGIT DIGIT ':' DIGIT DIGIT ':' DIGIT DIGIT ( '.' DIGIT+ )? ;
fragment DIGIT : [0-9] ;
