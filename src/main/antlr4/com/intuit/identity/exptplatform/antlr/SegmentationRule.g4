/*
 * Segmentation rules: boolean expressions over the attributes of the user context, e.g.
 * (x=2 & (y=3 | y=4)). The value classes compare by token type, so the lexer rules are ordered to
 * give the operators these types (a rule's type is its position): EQ 16, NEQ 17, GT 18, LT 19,
 * GTE 20, LTE 21, CS_EQ 23, MATCHES 24, NOT_MATCHES 25, AFTER 31, BEFORE 32. Where two rules match
 * the same text the earlier wins, so the keywords and the quoted dates come before ID and STRING.
 */
grammar SegmentationRule;

parse
    : expr EOF
    ;

expr
    : LPAREN expr RPAREN                                                #parenExpression
    | NOT expr                                                          #notExpression
    | expr AND expr                                                     #andExpression
    | expr OR expr                                                      #orExpression
    | IFNULL LPAREN ID RPAREN                                           #ifnullExpression
    | iso_date_type op=(EQ | NEQ | AFTER | BEFORE) ID                   #relationalExprDateLiteralLHS
    | ID op=(EQ | NEQ | AFTER | BEFORE) iso_date_type                   #relationExprDateLiteralRHS
    | iso_date_type op=(EQ | NEQ | AFTER | BEFORE) CURRENT_DATE         #relationCurrentDateLiteralLHS
    | CURRENT_DATE op=(EQ | NEQ | AFTER | BEFORE) iso_date_type         #relationCurrentDateLiteralRHS
    | weekday op=(EQ | NEQ) CURRENT_DAY                                 #equalityCurrentDayLiteralLHS
    | CURRENT_DAY op=(EQ | NEQ) weekday                                 #equalityCurrentDayLiteralRHS
    | number op=(EQ | NEQ | GT | LT | GTE | LTE) ID                      #relationExpressionLiteraLHS
    | ID op=(EQ | NEQ | GT | LT | GTE | LTE) number                      #relationExpressionLiteralRHS
    | STRING op=(MATCHES | NOT_MATCHES) ID                              #regularExpressionPatternLHS
    | ID op=(MATCHES | NOT_MATCHES) STRING                              #regularExpressionPatternRHS
    | atom op=(EQ | NEQ | CS_EQ | GT | LT | GTE | LTE | AFTER | BEFORE) ID   #equalityExpressionLiteralLHS
    | ID op=(EQ | NEQ | CS_EQ | GT | LT | GTE | LTE | AFTER | BEFORE) atom   #equalityExpressionLiteralRHS
    ;

atom
    : STRING                #stringAtom
    | CHAR                  #charAtom
    | DOUBLE                #doubleAtom
    | LONG                  #longAtom
    | (TRUE | FALSE)        #booleanAtom
    | ISO_LOCAL_DATE        #isoLocalDateAtom
    | ISO_LOCAL_DATE_TIME   #isoLocalDateTimeAtom
    | ISO_OFFSET_DATE_TIME  #isoOffsetDateTimeAtom
    ;

number
    : LONG                  #long
    | DOUBLE                #double
    ;

iso_date_type
    : ISO_LOCAL_DATE        #isoLocalDate
    | ISO_LOCAL_DATE_TIME   #isoLocalDateTime
    | ISO_OFFSET_DATE_TIME  #isoOffsetDateTime
    ;

weekday
    : STRING
    ;

LPAREN : '(' ;
RPAREN : ')' ;
AND : '&' ;
OR : '|' ;
NOT : '!' ;
IFNULL : 'IFNULL' ;
CURRENT_DATE : 'CURRENT_DATE' ;
CURRENT_DAY : 'CURRENT_DAY' ;
TRUE : [tT][rR][uU][eE] ;
FALSE : [fF][aA][lL][sS][eE] ;
ISO_OFFSET_DATE_TIME : '"' DATE 'T' TIME ( 'Z' | [+-] DIGIT DIGIT ':' DIGIT DIGIT ) '"' ;
ISO_LOCAL_DATE_TIME : '"' DATE 'T' TIME '"' ;
ISO_LOCAL_DATE : '"' DATE '"' ;
STRING : '"' ( ~'"' | '""' )* '"' ;
CHAR : '\'' ~'\''? '\'' ;
EQ : '=' ;
NEQ : '!=' ;
GT : '>' ;
LT : '<' ;
GTE : '>=' ;
LTE : '<=' ;
DOUBLE : '-'? DIGIT+ '.' DIGIT+ ;
CS_EQ : '==' ;
MATCHES : '=~' ;
NOT_MATCHES : '!~' ;
LONG : '-'? DIGIT+ ;
COMMENT : '/*' .*? '*/' -> skip ;
LINE_COMMENT : '--' ~[\r\n]* -> skip ;
WS : [ \t]+ -> skip ;
NEWLINE : [\r\n]+ -> skip ;
AFTER : 'AFTER' ;
BEFORE : 'BEFORE' ;
ID : [a-zA-Z_] [a-zA-Z_0-9.]* ;

fragment DATE : DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT ;
fragment TIME : DIGIT DIGIT ':' DIGIT DIGIT ':' DIGIT DIGIT ( '.' DIGIT+ )? ;
fragment DIGIT : [0-9] ;
