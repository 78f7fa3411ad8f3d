;; queries.clp - queries that the functions of jess_functions.clp run.

;; The services-weight of a user of the database
(defquery MAIN::user-services-weight
    (declare (variables ?id))
    (DATABASE::USER (id ?id) (services-weight $?w)))
