/*
 * Dependency specification of an experiment, e.g. INCLUDE_IF_ALL(12, 34): the type names a
 * DependencyTypeEnum constant and the list holds the ids of the experiments it depends on.
 */
grammar Dependency;

dependency
    : dtype '(' list ')' EOF
    ;

dtype
    : INCLUDE_IF_ALL
    | INCLUDE_IF_ANY
    | EXCLUDE_IF_ALL
    | EXCLUDE_IF_ANY
    ;

list
    : INT (',' INT)*
    ;

INCLUDE_IF_ALL : 'INCLUDE_IF_ALL' ;
INCLUDE_IF_ANY : 'INCLUDE_IF_ANY' ;
EXCLUDE_IF_ALL : 'EXCLUDE_IF_ALL' ;
EXCLUDE_IF_ANY : 'EXCLUDE_IF_ANY' ;
INT : [0-9]+ ;
WS : [ \t\r\n]+ -> skip ;
