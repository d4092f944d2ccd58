/*
 * Parser of the segmentation rules; token types come from SegmentationRuleLexer.
 */
parser grammar SegmentationRuleParser;

options { tokenVocab = SegmentationRuleLexer; }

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

