/*
 * Keeps the program's settings in non-final public static fields that other classes read directly,
 * as ArchitectureEvaluator does with num_resources; getInstance lazily builds an instance that
 * carries no fields of its own. Every derived path is concatenated once, when the class
 * initializes, so assigning a new path later leaves stk_path, the workbook paths and the rule-file
 * paths pointing under the old folder.
 */
package scan;

import java.io.Serializable;

// This class holds the parameters of the program: paths of the models (relative to the checkout),
// cost-model figures, scheduler settings and the settings of the search.
public class Params implements Serializable {
    /**
     * Java serialization does not write static fields, so a serialized instance carries none of
     * these settings.
     */
    private static final long serialVersionUID = 1L;
    private static Params instance = null;

    private Params(){}

    public static Params getInstance() {
        if(instance == null) {
            instance = new Params();
        }
        return instance;
    }

    // Paths
    public static String path = "resources";
    /**
     * This, matlab_path and master_xls are not built on path; master_xls is joined to it below in
     * master_inputs_xls.
     */
    public static String path_save_results = "results";
    public static String stk_path = path + "/stk";
    public static String matlab_path = "stubs/matlab/matlab";
    public static String modulation_db = path + "/modulations.db";
    public static String master_xls = "xls/master_inputs.xls";

    // Workbooks
    public static String template_definition_xls = path + "/xls/template_definition.xls";
    public static String element_database_xls = path + "/xls/element_database.xls";
    /**
     * With the defaults this gives resources/xls/master_inputs.xls, since master_xls holds only
     * the part below path.
     */
    public static String master_inputs_xls = path + "/" + master_xls;

    // Rule files
    public static String module_definition_clp = path + "/clp/modules.clp";
    public static String template_definition_clp = path + "/clp/templates.clp";
    public static String jess_functions_clp = path + "/clp/jess_functions.clp";
    public static String jess_queries_clp = path + "/clp/queries.clp";
    public static String generic_enumerator_clp = path + "/clp/generic_enumerator.clp";
    public static String database_completeness_clp = path + "/clp/database_completeness.clp";
    public static String explanation_rules_clp = path + "/clp/explanation_rules.clp";
    public static String manifest_rules_clp = path + "/clp/manifest_rules.clp";
    public static String links_rules_clp = path + "/clp/links_rules.clp";
    public static String design_antennas_rules_clp = path + "/clp/design_antennas_rules.clp";
    public static String scheduler_rules_clp = path + "/clp/scheduler_rules.clp";
    public static String size_user_payloads_clp = path + "/clp/size_user_payloads.clp";
    public static String RF_spectrum_rules_clp = path + "/clp/RF_spectrum_rules.clp";
    public static String paths_rules_clp = path + "/clp/paths_rules.clp";
    public static String mass_budget_rules_clp = path + "/clp/mass_budget_rules.clp";
    public static String sat_configuration_rules_clp = path + "/clp/sat_configuration_rules.clp";
    public static String cost_estimation_rules_clp = path + "/clp/cost_estimation_rules.clp";
    public static String demand_rules_clp = path + "/clp/demand_rules.clp";
    public static String capability_rules_clp = path + "/clp/capability_rules.clp";
    public static String satisfaction_rules_clp = path + "/clp/satisfaction_rules.clp";
    public static String enumeration_rules_clp = path + "/clp/enumeration_rules.clp";
    public static String search_heuristic_rules_clp = path + "/clp/search_heuristic_rules.clp";
    public static String down_selection_rules_clp = path + "/clp/down_selection_rules.clp";
    public static String orbit_rules_clp = path + "/clp/orbit_rules.clp";
    public static String payload_design_rules_clp = path + "/clp/payload_design_rules.clp";
    public static String subsystem_mass_budget_rules_clp = path + "/clp/subsystem_mass_budget_rules.clp";
    public static String deltaV_budget_rules_clp = path + "/clp/deltaV_budget_rules.clp";
    public static String payload_cost_estimation_rules_clp = path + "/clp/payload_cost_estimation_rules.clp";
    public static String bus_cost_estimation_rules_clp = path + "/clp/bus_cost_estimation_rules.clp";
    public static String launch_cost_estimation_rules_clp = path + "/clp/launch_cost_estimation_rules.clp";
    public static String ops_cost_estimation_rules_clp = path + "/clp/ops_cost_estimation_rules.clp";
    public static String ground_cost_estimation_rules_clp = path + "/clp/ground_cost_estimation_rules.clp";
    public static String service_fees_estimation_rules_clp = path + "/clp/service_fees_estimation_rules.clp";
    public static String launch_vehicle_selection_rules_clp = path + "/clp/launch_vehicle_selection_rules.clp";

    // Cost model
    public static int lifetime = 10; // years
    public static double antennas_learning_factor = 0.95;
    public static double payloads_learning_factor = 0.9;
    public static double bus_learning_factor = 0.9;
    public static String hosted_payload_pricing_model = "mass-power";
    public static String hosted_payload_bus = "standard";

    // Scheduler
    public static int tStep = 60;
    public static int tStop = 180;
    public static boolean DEBUG_SCHEDULE = false;
    public static boolean compute_perf = true;

    // Search
    public static int population_size = 8;
    public static int max_iterations = 3;
    public static double tolerance = 0.0;
    public static double mutation_rate = 0.5;
    /**
     * Read once, by ArchitectureEvaluator's constructor, as both the number of engines in the
     * ResourcePool and the number of evaluator threads; a change after the first getInstance call
     * has no effect.
     */
    public static int num_resources = 2;
}
