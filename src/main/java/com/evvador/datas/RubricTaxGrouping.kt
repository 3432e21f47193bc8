package com.evvador.datas

/**
 * The VAT code a rubric takes for one sale method (table rubrics_tax_groupings).
 */
class RubricTaxGrouping(var idRubric: Long, var idSaleMethod: Long, var idTaxGrouping: Long)
